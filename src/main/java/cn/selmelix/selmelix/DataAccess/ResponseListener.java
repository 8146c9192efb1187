package cn.selmelix.selmelix.DataAccess;

import cn.selmelix.selmelix.Models.ServiceResponse;

import com.android.volley.VolleyError;

// *******************************************************************
// 服务器接口返回通知接口
// *******************************************************************
public interface ResponseListener {
    // 正常返回
    void response(ServiceResponse response);
    // 错误返回
    void errorResponse(VolleyError error);
}
