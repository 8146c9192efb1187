/*
 * Holds a list of area names as strings.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

public class NearCities {
    public List<String> areas;
}
