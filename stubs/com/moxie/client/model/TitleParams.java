// Stand-in for the Moxie import service's title bar settings (com.moxie.client.model.TitleParams).
package com.moxie.client.model;

public class TitleParams {
    private final int leftNormalImgResId;
    private final int backgroundColor;
    private final int titleColor;

    private TitleParams(Builder builder) {
        leftNormalImgResId = builder.leftNormalImgResId;
        backgroundColor = builder.backgroundColor;
        titleColor = builder.titleColor;
    }

    public static class Builder {
        private int leftNormalImgResId;
        private int backgroundColor;
        private int titleColor;

        public Builder leftNormalImgResId(int resId) {
            leftNormalImgResId = resId;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public TitleParams build() {
            return new TitleParams(this);
        }
    }
}
