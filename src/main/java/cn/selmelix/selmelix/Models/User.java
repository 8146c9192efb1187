/*
 * User record with OpenId, unionId, nickname and icon URL, all set by the constructor in that
 * argument order; the fields stay public and writable afterwards.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 用户
// *******************************************************************
public class User {
    public String openId;
    public String unionId;
    public String nickName;
    public String iconURL;

    public User(String openId, String unionId, String nickName, String iconURL) {
        this.openId = openId;
        this.unionId = unionId;
        this.nickName = nickName;
        this.iconURL = iconURL;
    }
}
