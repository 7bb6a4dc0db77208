/*
 * Groups attribute id arrays by the component they style, each followed by int constants that give
 * a position inside that array. A constant only has meaning against its own array:
 * AdsAttrs_adUnitId is 2, so it selects the third entry of AdsAttrs. If entries in an array are
 * reordered, the matching constants must be updated too.
 */
package com.ixvoro;

/**
 * Wrapper for accessing styleable resources
 */
public final class Styleables {

    public static final class Attrs {
        public static final int[] AdsAttrs = {
                2130771968,
                2130771969,
                2130771970
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
                2130771971,
                2130771972,
                2130771973
        };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * ProcessButton has nine entries, and the constants below index them 0 through 8.
         */
        public static final int[] ProcessButton = {
                2130771974,
                2130771975,
                2130771976,
                2130771977,
                2130771978,
                2130771979,
                2130771980,
                2130771981,
                2130771982
        };
        public static final int ProcessButton_pb_colorPressed = 0;
        public static final int ProcessButton_pb_colorNormal = 1;
        public static final int ProcessButton_pb_cornerRadius = 2;
        public static final int ProcessButton_pb_textProgress = 3;
        public static final int ProcessButton_pb_textComplete = 4;
        public static final int ProcessButton_pb_textError = 5;
        public static final int ProcessButton_pb_colorProgress = 6;
        public static final int ProcessButton_pb_colorComplete = 7;
        public static final int ProcessButton_pb_colorError = 8;
        /**
         * The first entry is the platform's own orientation attribute rather than a literal, and
         * its index constant, RecyclerView_android_orientation, is 0.
         */
        public static final int[] RecyclerView = {
                android.R.attr.orientation,
                2130771983,
                2130771984,
                2130771985,
                2130771986
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
