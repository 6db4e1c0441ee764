/*
 * Collects dotted text keys in two groups, login.panel and userinfo.anchorPane, each as a public
 * String constant. Each constant's name is its key with the dots removed and the first letter of
 * each segment raised to upper case. Using the constant instead of the literal keeps each key's
 * spelling in one place. The constants are listed in no particular order.
 */
package com.zaldetra.pdfConverter.constant;

/**
 * Only the string values matter to whatever reads them, and they are case-sensitive, so the final
 * segments keep their mixed casing as written: compare Ordinary, buyVip and ActivationSuccess.
 */
public class LanguageConst {

    /**
     * The waitEnter family has four distinct keys, waitEnter, waitEnterAnd, waitEnterEmail and
     * waitEnterVefCode, so picking the wrong one gives different text without any error.
     */
    public static final String LoginPanelStateWaitEnterAnd = "login.panel.state.waitEnterAnd";
    public static final String UserinfoAnchorPaneOrdinary = "userinfo.anchorPane.Ordinary";
    public static final String UserinfoAnchorPaneBuyVip = "userinfo.anchorPane.buyVip";
    public static final String LoginPanelStateWaitEnter = "login.panel.state.waitEnter";
    public static final String LoginPanelStateHintReadProtocol = "login.panel.state.hintReadProtocol";
    public static final String LoginPanelGetVefCode = "login.panel.getVefCode";
    public static final String LoginPanelSkip = "login.panel.skip";
    public static final String LoginPanelStatePrefix = "login.panel.statePrefix";
    public static final String LoginPanelProtocolRead = "login.panel.protocol.read";
    public static final String UserinfoAnchorPaneInterests = "userinfo.anchorPane.interests";
    public static final String LoginPanelTitle = "login.panel.title";
    public static final String UserinfoAnchorPaneRenew = "userinfo.anchorPane.renew";
    public static final String LoginPanelFieldHintVefCode = "login.panel.field.hint.vefCode";
    public static final String UserinfoAnchorPaneVipDate = "userinfo.anchorPane.vipDate";
    public static final String LoginPanelStateWaitEnterEmail = "login.panel.state.waitEnterEmail";
    public static final String UserinfoAnchorPaneEmail = "userinfo.anchorPane.email";
    public static final String LoginPanelButton = "login.panel.button";
    public static final String UserinfoAnchorPaneBuy = "userinfo.anchorPane.buy";
    public static final String UserinfoAnchorPaneUserInfo = "userinfo.anchorPane.userInfo";
    public static final String LoginPanelCheckPass = "login.panel.checkPass" ;
    public static final String LoginPanelFieldHintEmail = "login.panel.field.hint.email";
    /**
     * This key ends in Vip with a capital V, while buyVip above has a lower-case v; the two are
     * separate keys.
     */
    public static final String UserinfoAnchorPaneVip = "userinfo.anchorPane.Vip";
    public static final String LoginPanelStateWaitEnterVefCode = "login.panel.state.waitEnterVefCode";
    public static final String UserinfoAnchorPaneMemberStatus = "userinfo.anchorPane.MemberStatus";
    public static final String UserinfoAnchorPaneUserId = "userinfo.anchorPane.userId";
    public static final String UserinfoAnchorPaneActivation = "userinfo.anchorPane.activation";
    public static final String UserinfoAnchorPaneNotActivation = "userinfo.anchorPane.notActivation";
    public static final String UserinfoAnchorPaneActivationSuccess = "userinfo.anchorPane.ActivationSuccess";
    public static final String UserinfoAnchorPaneNotLogged = "userinfo.anchorPane.NotLogged";
    public static final String UserinfoAnchorPaneBinding = "userinfo.anchorPane.Binding";
    /**
     * The ChangeBinding key exists under both prefixes, and the two values differ, so they can
     * hold different text.
     */
    public static final String UserinfoAnchorPaneChangeBinding = "userinfo.anchorPane.ChangeBinding";
    public static final String LoginPanelChangeBinding = "login.panel.ChangeBinding";
}
