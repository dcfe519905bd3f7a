/*
 * Gson target for the multi-picture poster list: a status flag plus a list of InfoDTO entries,
 * each holding popup and poster codes, image URLs and a list of FrequencyDataDTO triggers. Gson
 * fills the fields reflectively and the class exposes them only through getters, so the object is
 * read-only after parsing.
 */
package com.soldano.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图海报接口返回（Gson 解析，字段名即 JSON 键）
 */
public class PicturePosterMultiEntity {
    /**
     * When the JSON lacks them, status stays false and info stays null, so a null list has to be
     * expected.
     */
    private boolean status;
    private ArrayList<InfoDTO> info;

    public boolean getStatus() {
        return status;
    }

    public ArrayList<InfoDTO> getInfo() {
        return info;
    }

    public static class InfoDTO {
        private String id;
        private String popup_type;
        private String popup_frequency;
        private String version;
        private String poster_type;
        private String img_url;
        /**
         * Both the single img_url and the img_urls list are parsed; either may be null when the
         * answer omits it.
         */
        private List<String> img_urls;
        private List<FrequencyDataDTO> frequency_data;

        public String getId() {
            return id;
        }

        /** "2" 为停服弹窗 */
        public String getPopup_type() {
            return popup_type;
        }

        /** "1"-"5" 弹出频率 */
        public String getPopup_frequency() {
            return popup_frequency;
        }

        public String getVersion() {
            return version;
        }

        /** "2" 为多图海报 */
        public String getPoster_type() {
            return poster_type;
        }

        public String getImg_url() {
            return img_url;
        }

        public List<String> getImg_urls() {
            return img_urls;
        }

        public List<FrequencyDataDTO> getFrequency_data() {
            return frequency_data;
        }

        /**
         * Prints every field, the lists through their own toString, for logging.
         */
        @Override
        public String toString() {
            return "InfoDTO{" +
                    "id='" + id + '\'' +
                    ", popup_type='" + popup_type + '\'' +
                    ", popup_frequency='" + popup_frequency + '\'' +
                    ", version='" + version + '\'' +
                    ", poster_type='" + poster_type + '\'' +
                    ", img_url='" + img_url + '\'' +
                    ", img_urls=" + img_urls +
                    ", frequency_data=" + frequency_data +
                    '}';
        }

        public static class FrequencyDataDTO {
            private String popup_way;
            /**
             * Primitive, so an omitted minute reads as 0.
             */
            private int minute;

            /** "activate" / "register" / "login" */
            public String getPopup_way() {
                return popup_way;
            }

            public int getMinute() {
                return minute;
            }

            @Override
            public String toString() {
                return "FrequencyDataDTO{popup_way='" + popup_way + "', minute=" + minute + '}';
            }
        }
    }
}
