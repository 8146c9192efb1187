/*
 * Serializable wrapper holding a list of FanType entries in its result field.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;
import java.util.List;

public class FanTypeList implements Serializable {
    public List<FanType> result;
}
