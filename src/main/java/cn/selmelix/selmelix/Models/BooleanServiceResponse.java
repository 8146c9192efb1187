/*
 * Wraps a server reply as a Boolean result, either passed in directly or inferred from the reply
 * text.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 服务器返回Boolean值
// *******************************************************************
public class BooleanServiceResponse extends ServiceResponse{
    public Boolean result;
    // 从服务器返回的文本判断是否成功
    public BooleanServiceResponse(String responseString) {
       // Only the ok and true checks ignore case, because they run on the lowered text; the
       // Chinese phrase is matched against the original text.
       String lowerString = responseString.toLowerCase();
       // 包含 ok / true，或包含 "信息成功" 时视为成功
       result = lowerString.indexOf("ok") != -1 || lowerString.indexOf("true") != -1 || responseString.indexOf("信息成功") != -1;
    }

    public BooleanServiceResponse(Boolean result) {
        this.result = result;
    }
}
