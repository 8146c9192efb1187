/*
 * Serializable wrapper around a list of SharedUser entries; the constructor stores the given list
 * reference as is, without copying it.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;
import java.util.List;

// *******************************************************************
// 分享列表
// *******************************************************************
public class SharedUsers implements Serializable {
    public List<SharedUser> sharedUser;

    public SharedUsers(List<SharedUser> sharedUsers){
        sharedUser = sharedUsers;
    }
}
