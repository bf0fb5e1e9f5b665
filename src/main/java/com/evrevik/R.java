package com.evrevik;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorAccent=0x7f05002b;
    public static int colorPrimary=0x7f05002c;
    public static int colorPrimaryDark=0x7f05002d;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin=0x7f060051;
    public static int activity_vertical_margin=0x7f060052;
  }

  public static final class drawable {
    private drawable() {}

    public static int icon=0x7f070072;
    public static int icon_notif=0x7f070073;
  }

  public static final class id {
    private id() {}

    public static int btnLogin=0x7f080046;
    public static int btnLogout=0x7f080047;
    public static int tvNomTel=0x7f0800bf;
    public static int tvUserName=0x7f0800c0;
    public static int tv_result=0x7f0800c1;
    public static int txtPassword=0x7f0800c2;
    public static int txtUsername=0x7f0800c3;
  }

  public static final class layout {
    private layout() {}

    public static int activity_login=0x7f0b001c;
    public static int activity_main=0x7f0b001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0c0000;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0e001c;
    public static int blocked=0x7f0e001d;
    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0e0025;
    public static int connected=0x7f0e0038;
    public static int connecting=0x7f0e0039;
    public static int connexion_failed=0x7f0e003a;
    public static int connexion_successful=0x7f0e003b;
    public static int default_web_client_id=0x7f0e003c;
    public static int email=0x7f0e003d;
    public static int error=0x7f0e003e;
    public static int firebase_database_url=0x7f0e0040;
    public static int gcm_defaultSenderId=0x7f0e0041;
    public static int google_api_key=0x7f0e0042;
    public static int google_app_id=0x7f0e0043;
    public static int google_crash_reporting_api_key=0x7f0e0044;
    public static int google_storage_bucket=0x7f0e0045;
    public static int id=0x7f0e0046;
    public static int login=0x7f0e0047;
    public static int not_connected=0x7f0e0048;
    public static int password=0x7f0e0049;
    public static int password_required=0x7f0e004a;
    public static int permission_deny=0x7f0e004b;
    public static int permission_deny_again=0x7f0e004c;
    public static int phone_remove_success=0x7f0e004d;
    public static int project_id=0x7f0e004e;
    public static int remove_telephone=0x7f0e004f;
    public static int validation=0x7f0e0052;
    public static int warning_before_deletion=0x7f0e0053;
    public static int wrong=0x7f0e0054;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f0f0005;
  }
}
