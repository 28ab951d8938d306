/*
 * Link constants for the agreement and privacy pages of each channel. PRIVACY_MI, PRIVACY_TT and
 * PRIVACY_U8SDK share names with IChannelPrivacyRule, so a class implementing both must qualify
 * them.
 */
package com.obsatix.publish;

public interface IChannelPrivacyRuleUrl {
    public static final String AGREEMENT_U8SDK = "https://www.channel-partner.example/web/wap/userAgreement.html?appId=YOUR_APP_ID";
    public static final String PRIVACY_AGREEMENT = "http://privacy.game-studio.example/cn/agreement_cn.html";
    public static final String PRIVACY_MI = "https://privacy.mi.com/xiaomigame-sdk/zh_CN/";
    public static final String PRIVACY_POLICY = "http://privacy.game-studio.example/cn/privacy_cn.html";
    public static final String PRIVACY_SDKCOLLECT = "http://privacy.game-studio.example/cn/sdk_privacy_cn.html";
    public static final String PRIVACY_TT = "http://tg.ttwanjia.com/tt/yisi20210316.html";
    public static final String PRIVACY_U8SDK = "https://www.channel-partner.example/web/wap/privacy.html?appId=YOUR_APP_ID";
}
