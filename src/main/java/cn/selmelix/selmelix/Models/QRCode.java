/*
 * Share code record holding the code, an OpenId, a pId and a level, all as strings.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 分享二维码
// *******************************************************************
public class QRCode {
    public String shareCode;
    public String openId;
    public String pId;
    public String level;
}
