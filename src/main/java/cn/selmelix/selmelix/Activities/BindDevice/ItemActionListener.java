/*
 * Callback that passes the index of the item an action applies to.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

public interface ItemActionListener {
    void actionForItem(int index);
}
