/*
 * Generic server response whose result field holds a list of any element type; the constructor
 * leaves that list null.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

// *******************************************************************
// 服务器返回数组
// *******************************************************************
public class ArrayServiceResponse<T> extends ServiceResponse {
    public List<T> result;

    public ArrayServiceResponse(){
    }
}
