/*
 * Builds a JSON summary of the app's own package and shows it in an about dialog. getPackageInfo
 * produces the JSON string, and the one-argument dispAbout hands it to the two-argument form. That
 * form parses the string, inflates the dialog layout and fills its text views. getCurrentVersion
 * separately stores the version name and update time in static fields.
 */
package com.seldelor.smarttransceiversetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class About
{
    private static long lastUpdate;
    private static long buildOn;
    private static String currentVersion;
    private static String packName = "";
    private static String labelName = "";

    /**
     * If the package lookup fails, the first put never runs, so the result is "{}" and dispAbout
     * falls back to empty text and time 0.
     */
    public static String getPackageInfo(Activity act)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("name", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).packageName);
            obj.put("label", (String) act.getPackageManager().getPackageInfo(act.getPackageName(), 0).applicationInfo.loadLabel(act.getPackageManager()));
            obj.put("ver", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName);
            // buildOn carries firstInstallTime and lastUpd carries lastUpdateTime, both in epoch
            // milliseconds.
            obj.put("buildOn", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).firstInstallTime);
            obj.put("lastUpd", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).lastUpdateTime);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * On lookup failure both static fields keep what they held before, which is null and 0 if
     * never set.
     */
    public static void getCurrentVersion(Activity act)
    {
        try
        {
            currentVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            lastUpdate = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).lastUpdateTime;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static void dispAbout(Activity act)
    {
        String packInfo = About.getPackageInfo(act);
        dispAbout(act, packInfo);
    }

    /**
     * Takes JSON with getPackageInfo's keys plus an optional installerVer. Missing or null keys
     * keep their defaults, and malformed JSON leaves every default in place, so the dialog still
     * opens.
     */
    public static void dispAbout(Activity act, String packInfo)
    {
        String str_name = "";
        String str_label = "";
        String str_ver = "";
        String str_installerVer = "";
        long time_buildOn = 0;
        long time_lastUpd = 0;
        try
        {
            JSONObject jo = new JSONObject(packInfo);
            if (!jo.isNull("name")) str_name = jo.getString("name");
            if (!jo.isNull("label")) str_label = jo.getString("label");
            if (!jo.isNull("ver")) str_ver = jo.getString("ver");
            if (!jo.isNull("buildOn")) time_buildOn = jo.getLong("buildOn");
            if (!jo.isNull("lastUpd")) time_lastUpd = jo.getLong("lastUpd");
            if (!jo.isNull("installerVer")) str_installerVer = jo.getString("installerVer");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        LayoutInflater inflater = act.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_about, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act, R.style.Theme_AppCompat_Light_Dialog);
        dialogBuilder.setView(dialogLayout);
        AlertDialog dialog = dialogBuilder.create();
        // show() comes before the lookups because the dialog installs its content only while being
        // created and shown, so earlier lookups would find no views.
        dialog.show();

        TextView txt_titleAppName = dialog.findViewById(R.id.AppNameTitle);
        TextView txt_appName = dialog.findViewById(R.id.AppNameTv);
        TextView txt_pkgName = dialog.findViewById(R.id.PackageNameTv);
        TextView txt_buildOn = dialog.findViewById(R.id.BuildOnTv);
        TextView txt_updOn = dialog.findViewById(R.id.UpdateOnTv);
        TextView txt_installerVer = dialog.findViewById(R.id.InstallerVerTv);
        TextView txt_copyRight = dialog.findViewById(R.id.CopyRightTv);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time_buildOn);
        // Formats as dd/MM/yyyy in the device's time zone. Calendar.MONTH is zero-based, so a
        // MONTH of 2 prints "03", and a time of 0 gives the epoch date.
        String _buildOn_ = String.format(String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d",(cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%04d",cal.get(Calendar.YEAR)));

        cal.setTimeInMillis(time_lastUpd);
        String _updOn_ = String.format(String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d",(cal.get(Calendar.MONTH) + 1)) + "/" + String.format("%04d",cal.get(Calendar.YEAR)));

        txt_titleAppName.setText(str_label);
        // Lower-cases the label and then upper-cases only its first character, so "MY APP" with
        // version 1.2 shows "My app 1.2".
        txt_appName.setText(StringUtils.capitalize(str_label.toLowerCase()) + " " + str_ver);
        txt_pkgName.setText(str_name);
        txt_buildOn.setText("build on " + _buildOn_);
        txt_updOn.setText("last update " + _updOn_);
        // getPackageInfo never writes installerVer, so this row appears only when a caller passes
        // JSON containing it.
        if (!str_installerVer.isEmpty())
        {
            txt_installerVer.setVisibility(View.VISIBLE);
            txt_installerVer.setText("installer version " + str_installerVer);
        }
        else txt_installerVer.setVisibility(View.GONE);
        txt_copyRight.setText("© 2010-2018 Acme Vision. All rights reserved.");
    }
}
