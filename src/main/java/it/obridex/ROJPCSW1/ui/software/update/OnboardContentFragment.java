/*
 * Shows one onboarding page with an image, a message and an optional start button that opens
 * FirmwareUpdateActivity. newInstance stores the three values in the arguments bundle, onCreate
 * copies them into fields, and onCreateView binds them to the inflated layout.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.obridex.FertiSystem.R;

public class OnboardContentFragment extends Fragment{

	private int imageResId;
	private String message;
	private boolean showStartButton;

	/**
	 * Values are kept in the arguments, so a fragment the system recreates reads them again.
	 */
	public static Fragment newInstance(int image, String message, boolean startButton){
		OnboardContentFragment fragment = new OnboardContentFragment();
		Bundle args = new Bundle();
		args.putInt("image", image);
		args.putString("message", message);
		args.putBoolean("startButton", startButton);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so the fragment must be built through
		// newInstance; one built with the bare constructor fails here.
		imageResId = getArguments().getInt("image");
		message = getArguments().getString("message");
		showStartButton = getArguments().getBoolean("startButton");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root = inflater.inflate(R.layout.fragment_onboard_content, container, false);
		ImageView imageView = root.findViewById(R.id.onboard_content_image);
		TextView messageView = root.findViewById(R.id.onboard_content_message);
		Button startButton = root.findViewById(R.id.onboard_button_start);
		imageView.setImageResource(imageResId);
		messageView.setText(message);
		if(showStartButton){
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is GONE, but a GONE button cannot be
		// clicked, so only pages created with startButton true can launch the update.
		startButton.setOnClickListener(view -> {
			final Intent intent = new Intent(getActivity(), FirmwareUpdateActivity.class);
			startActivity(intent);
		});
		return root;
	}
}
