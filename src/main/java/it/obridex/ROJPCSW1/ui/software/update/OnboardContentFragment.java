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

/**
 * One onboarding page: an image, a message and an optional start button.
 */
public class OnboardContentFragment extends Fragment{

	private int imageResId;
	private String message;
	private boolean showStartButton;

	/**
	 * Values are kept in plain fields, set before the fragment is shown.
	 */
	public static Fragment newInstance(int image, String message, boolean startButton){
		OnboardContentFragment fragment = new OnboardContentFragment();
		fragment.imageResId = image;
		fragment.message = message;
		fragment.showStartButton = startButton;
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root = inflater.inflate(R.layout.fragment_onboard_content, container, false);
		ImageView imageView = root.findViewById(R.id.onboard_content_image);
		TextView messageView = root.findViewById(R.id.onboard_content_message);
		Button startButton = root.findViewById(R.id.onboard_button_start);
		imageView.setImageResource(imageResId);
		messageView.setText(message);
		// GONE rather than INVISIBLE, so a hidden button takes no layout space.
		if(showStartButton){
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden. It opens the firmware update
		// screen.
		startButton.setOnClickListener(view -> {
			final Intent intent = new Intent(getActivity(), FirmwareUpdateActivity.class);
			startActivity(intent);
		});
		return root;
	}
}
