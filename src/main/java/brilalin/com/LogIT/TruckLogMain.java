package brilalin.com.LogIT;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * The tab host: 0 Home, 1 Menu, 2 Daily Log. The int extra "tabToStart" picks the tab shown, and
 * the new logbook wizard appears while nobody is logged in.
 */
public class TruckLogMain extends TabActivity {

	public static TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getString(R.string.strToday))
				.setContent(new Intent(this, TruckLogActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("menu").setIndicator(getString(R.string.strMenu))
				.setContent(new Intent(this, MenuActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("dailylog").setIndicator(getString(R.string.strDailyLog))
				.setContent(new Intent(this, DailyLogActivity.class)));
		tabWidget = getTabWidget();
		tabHost.setCurrentTab(getIntent().getIntExtra("tabToStart", 0));

		new NewUserWizard(this).show();
	}
}
