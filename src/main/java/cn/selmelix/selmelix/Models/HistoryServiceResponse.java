/*
 * Server response for a PM history query, whose result is a list of HistoryPm.OneDay daily
 * records.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

// *******************************************************************
// 历史PM数据查询的服务器反馈
// *******************************************************************
public class HistoryServiceResponse extends ServiceResponse {
    public List<HistoryPm.OneDay> result;
}
