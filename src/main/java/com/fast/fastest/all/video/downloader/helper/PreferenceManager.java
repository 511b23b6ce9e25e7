/*
 * Wraps the app-wide "settings" SharedPreferences file, opened in mode 0 (private), in a lazily
 * created singleton with typed getters and setters for browser and download options. Each getter
 * reads one key with a hard-coded default, and that default applies until a setter writes the key.
 * Setters go through apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read made right after a set already sees the new value. App.appContext must be
 * set before the first get(), because the constructor reads it.
 */
package com.fast.fastest.all.video.downloader.helper;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.helper.constants.Constants;

public class PreferenceManager {
    private static PreferenceManager instance;
    static class Name {

        private Name() {
            // No op
        }
    }
    /**
     * Static, but assigned only in the private constructor, so it stays null until get() has been
     * called once.
     */
    private static SharedPreferences preferences;
    public static PreferenceManager get()
    {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    private PreferenceManager() {

        preferences = App.appContext.getSharedPreferences("settings", 0);
    }


    public boolean isBlockImages() {
        return preferences.getBoolean("all_blockimages", false);
    }

    public boolean isThirdPartyEnabled() {
        return preferences.getBoolean("all_thirdParty", false);
    }

    public boolean isCache()
    {
        return preferences.getBoolean("all_cache",false);
    }

    public boolean isClearCookiesExit()
    {
        return preferences.getBoolean("all_clearCookiesExit",false);
    }

    public boolean isClearHistoryExit()
    {
        return preferences.getBoolean("all_clearHistoryExit",false);
    }

    public boolean isColorMode()
    {
        return preferences.getBoolean("all_colorMode",true);
    }

    /**
     * The default is Environment.DIRECTORY_DOWNLOADS, which is a directory name ("Download")
     * rather than an absolute path.
     */
    public String getDownloadPath() {
        return preferences.getString("all_download", Environment.DIRECTORY_DOWNLOADS);
    }

    public int getEnableFlash()
    {
        return preferences.getInt("all_enableflash",0);
    }

    public boolean isGoogleSearchSuggestions()
    {
        return preferences.getBoolean("all_GoogleSearchSuggestions",true);
    }

    public boolean isCheckClipboard()
    {
        return preferences.getBoolean("all_checkclipboard",true);
    }

    public boolean isHideStatus()
    {
        return preferences.getBoolean("all_hidestatus",false);
    }

    public boolean isLocation()
    {
        return preferences.getBoolean("all_location",false);
    }

    public String getMemory()
    {
        return preferences.getString("all_memory", "");
    }

    public boolean isOverviewMode()
    {
        return preferences.getBoolean("all_overviewmode",true);
    }

    public boolean isNewWindows()
    {
        return preferences.getBoolean("all_newwindows",true);
    }

    public int getRenderMode()
    {
        return preferences.getInt("all_renderMode",0);
    }

    public boolean isRestoreClosed()
    {
        return preferences.getBoolean("all_restoreclosed",true);
    }

    public boolean isPasswords()
    {
        return preferences.getBoolean("all_passwords", true);
    }

    public int getSearch()
    {
        return preferences.getInt("all_search",1);
    }

    /**
     * A stored value of 0 selects the custom URL saved under all_searchurl, which has a built-in
     * fallback. Any other value is a 1-based index into Constants.searchEngineUrls, so 2 returns
     * entry [1] and an unset key (default 1) returns entry [0]. A value above the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getSearchUrl() {
        if(preferences.getInt("all_search",1)!=0)
            return Constants.searchEngineUrls[preferences.getInt("all_search",1)-1];
        else
            return preferences.getString("all_searchurl", "http://www.dailymotion.com/relevance/search/");
    }

    public boolean isTextReflow()
    {
        return preferences.getBoolean("all_textreflow",false);
    }

    public int getTextSize()
    {
        return preferences.getInt("all_textsize",3);
    }

    public int getUrlContent()
    {
        return preferences.getInt("all_urlContent",0);
    }

    /**
     * Gets user agent string.
     *
     * @return the string
     */
    public String getUserAgentString(String default_user_agent) {
        // The caller's default comes back whenever no agent string has been saved under this key.
        return preferences.getString("all_userAgentString", default_user_agent);
    }
    //Is dark theme boolean.
    public boolean isDarkTheme() {
        return preferences.getBoolean("all_darkTheme", false);
    }
    /**
     * User agent choose int.
     *
     * @return the int
     */
    public int getAgentChoose() {
        return preferences.getInt("all_agentchoose", 1);
    }
    /**
     * Is wide viewport boolean.
     *
     * @return the boolean
     */
    public boolean isWideViewport() {
        return preferences.getBoolean("all_wideviewport", true);
    }

    /**
     * Each write opens a new editor and applies only one key, so several setter calls are
     * persisted as separate asynchronous writes.
     */
    private void setBooleanPref(String key, boolean value){
        preferences.edit().putBoolean(key, value).apply();
    }

    private void setIntPref(String key, int value){
        preferences.edit().putInt(key, value).apply();
    }
    private void setStringPref(String key, String value){
        preferences.edit().putString(key, value).apply();
    }

    public void setThirdParty(boolean allow){
        setBooleanPref("all_thirdParty", allow);
    }
    public void setCache(boolean allow){
        setBooleanPref("all_cache", allow);
    }
    public void setClearCookiesExit(boolean allow){
        setBooleanPref("all_clearCookiesExit", allow);
    }
    public void setClearHistoryExit(boolean allow){
        setBooleanPref("all_clearHistoryExit", allow);
    }
    public void setDownloadPath(String downloadPath){
        setStringPref("all_download", downloadPath);
    }
    public void setGoogleSearchSuggestions(boolean allow){
        setBooleanPref("all_GoogleSearchSuggestions", allow);
    }
    /**
     * Unlike the other keys, this one has no all_ prefix, and this class has no getter for it.
     */
    public void setCrashReporting(boolean checkCrashReporting) {
        setBooleanPref("CHECK_CRASH_REPORTING", checkCrashReporting);
    }
    public void setHomePage( String homepage) {
        setStringPref("all_home", homepage);
    }

    /**
     * Returns "about:home" until setHomePage stores another value.
     */
    public String getHomePage() {
        return preferences.getString("all_home", "about:home");
    }

    public void setLocation(boolean allow)
    {
        setBooleanPref("all_location",allow);
    }
    public void setMemory(String memory)
    {
        setStringPref("all_memory", memory);
    }
    public void setSaveUrl(String saveUrl)
    {
        setStringPref("all_saveUrl", saveUrl);
    }
    public void setPasswords(boolean allow)
    {
        setBooleanPref("all_passwords",allow);
    }
    /**
     * Stores the index that getSearchUrl reads, where 0 means the custom search URL.
     */
    public void setSearch(int choose)
    {
        setIntPref("all_search", choose);
    }
    public void setSearchUrl(String searchUrl)
    {
        setStringPref("all_searchurl",searchUrl);
    }

    public void setAgentChoose(int agentChoose) {
        setIntPref("all_agentchoose",agentChoose);
    }

    public void setUserAgentString(String userAgentString) {
        setStringPref("all_userAgentString", userAgentString);
    }
}
