/*
 * Spins an ImageView forever around its centre while the motor runs and shows an idle icon
 * otherwise. setRotating is the only public control and maps true or false onto starting or
 * stopping. One RotateAnimation is built in the constructor from the direction and the duration of
 * a full turn, and it is reused for every start.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import it.obridex.FertiSystem.R;

public class MotorRotationAnimator {
    private RotateAnimation rotation;
    private ImageView motorView;

    public MotorRotationAnimator(ImageView motorView, Direction direction, long duration, Context context) {
        this.motorView = motorView;
        this.rotation = createRotateAnimation(direction, duration);
    }

    public enum Direction {
        clockwise, counterclockwise;
    };

    private RotateAnimation createRotateAnimation(Direction direction, long duration) {
        int angleFrom, angleTo;
        // Clockwise runs from 0 to 360 degrees and counterclockwise from 360 to 0; duration is the
        // time for one turn, e.g. 4000 ms from the fragment.
        if(direction == Direction.clockwise) {
            angleFrom = 0;
            angleTo = 360;
        } else {
            angleFrom = 360;
            angleTo = 0;
        }

        RotateAnimation rotate = new RotateAnimation(
                angleFrom, angleTo,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setDuration(duration);
        rotate.setInterpolator(new LinearInterpolator());

        return rotate;
    }

    private void startRotation() {
        // A running animation is left alone, so repeated true calls do not restart it from its
        // first angle.
        if(motorView.getAnimation() != null) {
            return;
        }

        motorView.setImageResource(R.drawable.ic_motor_rotation_active);
        motorView.startAnimation(rotation);
    }

    private void stopRotation() {
        // Clearing the animation here lets the next startRotation pass its guard.
        motorView.setAnimation(null);
        motorView.setImageResource(R.drawable.ic_motor_rotation);
    }

    public void setRotating(boolean rotating) {
        if(rotating) {
            startRotation();
        } else {
            stopRotation();
        }
    }
}
