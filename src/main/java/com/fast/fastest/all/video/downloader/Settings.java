/*
 * onCreate fills each view from the PreferenceManager singleton before it attaches that view's
 * listener, so setting the start values writes nothing back. Each later change to a check box or
 * radio button calls its own setter at once. The two text fields are written in onPause, and
 * Web.onResume then applies everything to its tabs.
 */
package com.fast.fastest.all.video.downloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fast.fastest.all.video.downloader.helper.PreferenceManager;

/**
 * The settings the browser reads when it applies its tab settings. Check boxes and the user agent
 * choice are stored at once, the typed texts when the screen is left.
 */
public class Settings extends AppCompatActivity {

    /**
     * The position in this array plus one is the stored choice, so reordering it changes what
     * stored values mean.
     */
    private static final int[] agentIds = {R.id.agent_default, R.id.agent_desktop, R.id.agent_mobile, R.id.agent_custom};
    private PreferenceManager prefs;
    private EditText homePage;
    private EditText agentString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        prefs = PreferenceManager.get();

        homePage = (EditText) findViewById(R.id.home_page);
        homePage.setText(prefs.getHomePage());
        agentString = (EditText) findViewById(R.id.agent_string);
        agentString.setText(prefs.getUserAgentString(""));

        CheckBox location = (CheckBox) findViewById(R.id.location);
        // Checked before the listener is attached, so showing the stored value does not call
        // setLocation.
        location.setChecked(prefs.isLocation());
        location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setLocation(checked);
            }
        });
        CheckBox passwords = (CheckBox) findViewById(R.id.passwords);
        passwords.setChecked(prefs.isPasswords());
        passwords.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setPasswords(checked);
            }
        });
        // AppWebView.applySettings accepts third-party cookies only while this is off.
        CheckBox thirdParty = (CheckBox) findViewById(R.id.third_party);
        thirdParty.setChecked(prefs.isThirdPartyEnabled());
        thirdParty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setThirdParty(checked);
            }
        });

        // getAgentChoose is 1 to 4, in the order of agentIds.
        RadioGroup agent = (RadioGroup) findViewById(R.id.agent);
        // For example, a stored 2 checks agent_desktop; the check is made before the listener
        // exists, so it is not saved again.
        agent.check(agentIds[prefs.getAgentChoose() - 1]);
        agent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its position: agent_mobile, at index 2, stores 3. An
                // id not in the array stores nothing.
                for (int i = 0; i < agentIds.length; i++) {
                    if (agentIds[i] == checkedId) {
                        prefs.setAgentChoose(i + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause covers every way of leaving, including back. Web.onResume, which runs
        // when this screen closes over it, reapplies the settings to each tab.
        prefs.setHomePage(homePage.getText().toString());
        prefs.setUserAgentString(agentString.getText().toString());
    }
}
