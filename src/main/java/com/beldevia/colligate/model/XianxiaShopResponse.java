/*
 * BaseResponse subclass whose data is a nested Data object grouping five lists: slideshow entries,
 * two category lists and two shop lists. The static nested classes SlideShow and ShopCategory
 * describe the entries of the first three lists. Every list is stored and returned as the same
 * reference, so no copy separates the caller from the holder.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class XianxiaShopResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private List<SlideShow> slideshow;
        /**
         * class_one and class_two share the ShopCategory type, so the type alone does not tell the
         * entries of the two lists apart.
         */
        private List<ShopCategory> class_one;
        private List<ShopCategory> class_two;
        /**
         * near_shop and like_shop share ShopSimple, so both lists hold entries of the same shape.
         */
        private List<ShopSimple> near_shop;
        private List<ShopSimple> like_shop;

        public List<SlideShow> getSlideshow() {
            return slideshow;
        }

        public void setSlideshow(List<SlideShow> slideshow) {
            this.slideshow = slideshow;
        }

        public List<ShopCategory> getClass_one() {
            return class_one;
        }

        public void setClass_one(List<ShopCategory> class_one) {
            this.class_one = class_one;
        }

        public List<ShopCategory> getClass_two() {
            return class_two;
        }

        public void setClass_two(List<ShopCategory> class_two) {
            this.class_two = class_two;
        }

        public List<ShopSimple> getNear_shop() {
            return near_shop;
        }

        public void setNear_shop(List<ShopSimple> near_shop) {
            this.near_shop = near_shop;
        }

        public List<ShopSimple> getLike_shop() {
            return like_shop;
        }

        public void setLike_shop(List<ShopSimple> like_shop) {
            this.like_shop = like_shop;
        }
    }

    /**
     * id and level have getters but no setters, so Java code that builds one directly leaves them
     * at 0. Only classUrl and class_name can be set that way.
     */
    public static class ShopCategory {

        private int id;
        private int level;
        private String classUrl;
        private String class_name;

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getClassUrl() {
            return classUrl;
        }

        public void setClassUrl(String classUrl) {
            this.classUrl = classUrl;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }
    }

    /**
     * Holds one url string; an entry that was never set returns null.
     */
    public static class SlideShow {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
