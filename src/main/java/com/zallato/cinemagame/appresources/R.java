package com.zallato.cinemagame.appresources;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int ic_stat_biospil = 2130968598;
        public static final int ic_stat_cinegame = 2130968599;
        public static final int ic_stat_cinegameaus = 2130968600;
        public static final int ic_stat_cinegameie = 2130968601;
        public static final int ic_stat_cinegamenz = 2130968602;
        public static final int ic_stat_cinegamept = 2130968603;
        public static final int ic_stat_cinegamese = 2130968604;
        public static final int ic_stat_kinospill = 2130968605;
        public static final int ic_stat_leffapeli = 2130968606;
        public static final int ic_stat_redyplay = 2130968607;
    }
    public static final class plurals {
        private plurals() {}
        public static final int Cinecard_RewardCreditsBody = 2131296256;
        public static final int PriceExpiryWarning_Header = 2131296257;
        public static final int RateMovie_ReceiptHeader = 2131296258;
    }
    public static final class string {
        private string() {}
        public static final int Avatar_RejectionBody = 2131427328;
        public static final int Avatar_RejectionHeader = 2131427329;
        public static final int CineAd_RewardCreditsBody = 2131427330;
        public static final int CineAd_RewardCreditsHeader = 2131427331;
        public static final int CineAd_RewardPrizeBody = 2131427332;
        public static final int CineAd_RewardPrizeHeader = 2131427333;
        public static final int Cinecard_CanceledBody = 2131427334;
        public static final int Cinecard_CanceledHeader = 2131427335;
        public static final int Cinecard_CompletionBody = 2131427336;
        public static final int Cinecard_CompletionHeader = 2131427337;
        public static final int Cinecard_NoPaymentBody = 2131427338;
        public static final int Cinecard_NoPaymentHeader = 2131427339;
        public static final int Cinecard_ReceiptBody = 2131427340;
        public static final int Cinecard_ReceiptHeader = 2131427341;
        public static final int Cinecard_RejectionBody = 2131427342;
        public static final int Cinecard_RejectionHeader = 2131427343;
        public static final int Cinecard_RewardCreditsHeader = 2131427344;
        public static final int Cinecard_RewardPriceBody = 2131427345;
        public static final int Cinecard_RewardPriceHeader = 2131427346;
        public static final int InviteFriend_FriendAcceptedBody = 2131427352;
        public static final int InviteFriend_FriendAcceptedHeader = 2131427353;
        public static final int InviteFriend_IgnoredBody = 2131427354;
        public static final int InviteFriend_IgnoredHeader = 2131427355;
        public static final int InviteFriend_InvitationBody = 2131427356;
        public static final int InviteFriend_InvitationHeader = 2131427357;
        public static final int InviteFriend_YouAcceptedBody = 2131427358;
        public static final int InviteFriend_YouAcceptedHeader = 2131427359;
        public static final int RateMovie_InvitationBody = 2131427360;
        public static final int RateMovie_InvitationHeader = 2131427361;
        public static final int SupportAFriend_AcceptedHeader = 2131427362;
        public static final int SupportAFriend_FriendLostHeader = 2131427363;
        public static final int SupportAFriend_FriendWonHeader = 2131427364;
        public static final int SupportAFriend_InvitationBody = 2131427365;
        public static final int SupportAFriend_InvitationHeader = 2131427366;
        public static final int SupportAFriend_ReceiptHeader = 2131427367;
    }
}
