// Stand-in for com.unity3d.services.banners.BannerErrorInfo (Unity Ads SDK).
package com.unity3d.services.banners;

public class BannerErrorInfo {
    /**
     * Only NO_FILL here; the SDK's enum has further codes.
     */
    public enum BannerErrorCode { NO_FILL }

    public BannerErrorCode errorCode;
    public String errorMessage;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
