/*
 * Mirrors the nested JSON of the weather query response, from which WeatherManager reads only
 * query.results.channel.item.condition. @Keep on each class stops code shrinking from removing or
 * renaming these fields, whose names match the response keys.
 */
package com.valvovex.weather;

import android.support.annotation.Keep;

@Keep
public class WeatherResult {

    public QueryBean query;

    @Keep
    public static class QueryBean {

        public int count;
        public String created;
        public String lang;
        public ResultsBean results;

        @Keep
        public static class ResultsBean {

            public ChannelBean channel;

            @Keep
            public static class ChannelBean {

                public ItemBean item;

                @Keep
                public static class ItemBean {

                    public ConditionBean condition;

                    @Keep
                    public static class ConditionBean {

                        /**
                         * Looked up in WeatherManager's icon table, where codes outside 0 to 47
                         * show weather_na.
                         */
                        public int code;
                        public String date;
                        public float temp;
                        public String text;
                    }
                }
            }
        }
    }
}
