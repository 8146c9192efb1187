/*
 * Server response wrapping one string result, which must be given to its only constructor.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 本服务器返回String值
// *******************************************************************
public class StringServiceResponse extends ServiceResponse{
    public String result;

    public StringServiceResponse(String result) {
        this.result = result;
    }
}
