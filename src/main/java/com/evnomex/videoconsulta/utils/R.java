package com.evnomex.videoconsulta.utils;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131034160;
        public static final int colorPrimary = 2131034161;
        public static final int colorPrimaryDark = 2131034162;
        public static final int invitationGray = 2131034211;
        public static final int red = 2131034306;
        public static final int redBackground = 2131034307;
        public static final int evnomexBlue = 2131034310;
        public static final int textColorPrimary = 2131034323;
        public static final int textColorSecondary = 2131034324;
        public static final int white = 2131034327;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_alert = 2131165292;
        public static final int ic_nq_close = 2131165301;
        public static final int ic_nq_wifi = 2131165302;
        public static final int ic_user_add_solid = 2131165303;
        public static final int ic_user_solid = 2131165304;
        public static final int quality_background = 2131165335;
        public static final int rounded_background_blue = 2131165336;
        public static final int rounded_background_gray = 2131165337;
        public static final int rounded_close_button_background = 2131165338;
        public static final int rounded_kick_button_background = 2131165339;
        public static final int user_invited_left_background = 2131165344;
    }

    public static final class font {
        private font() {
        }

        public static final int montserrat_medium = 2131230720;
        public static final int montserrat_regular = 2131230721;
    }

    public static final class id {
        private id() {
        }

        public static final int btn_add_invitation = 2131296329;
        public static final int btn_close = 2131296330;
        public static final int btn_kick = 2131296331;
        public static final int container_invitation_streaming = 2131296352;
        public static final int container_invitation_waiting = 2131296353;
        public static final int img_quality = 2131296405;
        public static final int quality_video_banner = 2131296468;
        public static final int tv_quality_text = 2131296563;
        public static final int tv_quality_title = 2131296564;
    }

    public static final class layout {
        private layout() {
        }

        public static final int invitation_button_layout = 2131492910;
        public static final int invited_user_left_layout = 2131492911;
        public static final int invited_user_stream_layout = 2131492912;
        public static final int invited_user_waiting_connection_layout = 2131492913;
        public static final int quality_video_view = 2131492957;
    }

    public static final class raw {
        private raw() {
        }

        public static final int network_qualities = 2131689472;
    }

    public static final class string {
        private string() {
        }

        public static final int INVITED_USER_END_CLOSE_BUTTON_TEXT = 2131755008;
        public static final int INVITED_USER_LEFT_CLOSE_BUTTON_TEXT = 2131755009;
        public static final int INVITED_USER_LEFT_TEXT = 2131755010;
        public static final int INVITED_USER_WAITING_TEXT = 2131755011;
        public static final int INVITED_USER_WAITING_TITLE = 2131755012;
    }
}
