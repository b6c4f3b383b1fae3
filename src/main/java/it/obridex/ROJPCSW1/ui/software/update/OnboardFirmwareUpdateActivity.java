/*
 * Runs a four-page onboarding pager that leads into FirmwareUpdateActivity. onCreate binds the
 * views, sets up the action bar and wires the skip button to onClick. It then calls setupPager,
 * which builds the pages from a string array, attaches the Flare indicator and registers this
 * activity as a page change listener. onPageScrolled hides the divider, indicator and skip button
 * on the last page and shows them on the others. The skip button and the last page's start button
 * both open FirmwareUpdateActivity.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.intrusoft.indicator.Flare;

import it.obridex.FertiSystem.R;

import java.util.ArrayList;
import java.util.List;

public class OnboardFirmwareUpdateActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private ViewPager container;
	private Flare indicator;
	private Button skipButton;
	private View divider;



	private void setupPager(){
		// The array needs at least four entries or content[3] throws
		// ArrayIndexOutOfBoundsException. Each entry is used both as a page message and as its
		// title.
		final String[] content = getResources().getStringArray(R.array.onboarding_firmware_update);
		OnboardPagerAdapter adapter = new OnboardPagerAdapter(getSupportFragmentManager());
		adapter.addPage(OnboardContentFragment.newInstance(
				R.drawable.onboard_1,
				content[0],
				false
		), content[0]);
		adapter.addPage(OnboardContentFragment.newInstance(
				R.drawable.onboard_2,
				content[1],
				false
		), content[1]);
		adapter.addPage(OnboardContentFragment.newInstance(
				R.drawable.onboard_3,
				content[2],
				false
		), content[2]);
		// Only this last page passes true, so the start button appears exactly where hideControls
		// removes the skip button.
		adapter.addPage(OnboardContentFragment.newInstance(
				R.drawable.onboard_4,
				content[3],
				true
		), content[3]);
		// Every page is added before setAdapter; addPage never calls notifyDataSetChanged, so
		// pages added later would not be picked up correctly.
		container.setAdapter(adapter);
		// registers this activity as page change listener of the pager
		container.addOnPageChangeListener(this);
		indicator.setUpWithViewPager(container);
		// registers this activity as page change listener of the indicator
		indicator.addOnPageChangeListener(this);
	}

	public void hideControls(){
		divider.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
	}

	public void showControls(){
		divider.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view){
		startActivity(new Intent(this, FirmwareUpdateActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_onboard_firmware_update);
		container = findViewById(R.id.onboard_container);
		indicator = findViewById(R.id.onboard_indicator);
		skipButton = findViewById(R.id.onboard_skip);
		divider = findViewById(R.id.onboard_divider);
		ActionBar ab = getSupportActionBar();
		if(ab != null){
			ab.setTitle(R.string.onboard_title);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		skipButton.setOnClickListener(this);
		// setupPager reads the container and indicator fields, so it must run after the
		// findViewById calls above.
		setupPager();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == android.R.id.home){
			// The up arrow acts like back and returns to the previous screen instead of navigating
			// to a parent activity.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		// position is the leftmost visible page while scrolling. The last page is found from the
		// array length, so the array must hold exactly as many entries as pages added. With four
		// pages, the controls hide only when position == 3.
		if(position == getResources().getStringArray(R.array.onboarding_firmware_update).length - 1){
			hideControls();
		}else{
			showControls();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state){

	}

	@Override
	public void onPageSelected(int position){

	}

	/**
	 * fragments and titles are parallel lists filled together by addPage, so index i in one
	 * matches index i in the other.
	 */
	private class OnboardPagerAdapter extends FragmentPagerAdapter{
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public OnboardPagerAdapter(FragmentManager supportFragmentManager){
			super(supportFragmentManager);
		}

		// number of pages
		@Override
		public int getCount(){
			return fragments.size();
		}

		// title of the page at the given position
		@Override
		public CharSequence getPageTitle(int position){
			return titles.get(position);
		}

		public void addPage(Fragment page, String title){
			fragments.add(page);
			titles.add(title);
		}

		// fragment of the page at the given position
		@Override
		public Fragment getItem(int position){
			return fragments.get(position);
		}
	}
}
