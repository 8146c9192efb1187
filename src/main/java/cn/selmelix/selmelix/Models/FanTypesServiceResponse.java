/*
 * Server response whose result is a list of FanType entries.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

public class FanTypesServiceResponse extends ServiceResponse {
    public List<FanType> result;
}
