/*
 * List of daily records, each giving a date and indoor and outdoor PM2.5 as strings.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

public class HistoryPm {
    public List<OneDay> objects;

    public class OneDay {
        public String date;
        public String indoorPm25;
        public String outdoorPm25;
    }
}
