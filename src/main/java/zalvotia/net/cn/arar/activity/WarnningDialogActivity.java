/*
 * Shows a warning screen with an animated photo, a looping alarm tone and repeating vibration. The
 * screen closes itself after Config.WARNNING_DURATION, or earlier when the finish button is
 * pressed. onCreate starts the timer, sound and vibration. onDestroy removes the timer, releases
 * the sound pool and cancels the vibration, so sound and vibration stop however the screen ends.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.utils.Config;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class WarnningDialogActivity extends ActivityBase implements View.OnClickListener {
    private Button btn_finish;
    /**
     * The sound and vibration fields are static, so they are shared across instances, and a later
     * instance replaces the values of an earlier one.
     */
    private static SoundPool mSoundPool;
    private static int musicId;
    private static int streamId;
    private static Vibrator mVibrator;
    private ImageView iv_call_photo;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanning_dialog);
        initViews();
        initWarnning();
        mHandler=new Handler();
        // Auto-close timer. onDestroy removes it if the user closes the screen first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WarnningDialogActivity.this.finish();
            }
        },Config.WARNNING_DURATION);
    }

    private void initViews(){
        btn_finish=(Button)findViewById(R.id.btn_finish);
        iv_call_photo=(ImageView)findViewById(R.id.iv_call_photo);
        Animation mAnimation = AnimationUtils.loadAnimation(this,  R.anim.scale_bigger);
        iv_call_photo.setAnimation(mAnimation);
        btn_finish.setOnClickListener(this);
    }

    private void initWarnning(){
        // The pool allows up to 5 simultaneous streams on the music stream.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        musicId=mSoundPool.load(getApplicationContext(),R.raw.warningtone,1);
        // Playback starts only once loading completes, because a sample cannot play before that. A
        // loop of -1 repeats until the stream is stopped; both channels play at volume 0.7 and
        // normal rate. streamId is kept so the button can stop the tone.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                streamId = mSoundPool.play(musicId, 0.7f, 0.7f, 1, -1, 1);
            }

        });

        mVibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        // The pattern waits 1000 ms and then vibrates 1000 ms. A repeat index of 0 restarts the
        // pattern from its start until cancel is called in onDestroy.
        long[] pattern = {1000, 1000};
        // stopflag 不能大于pattern的长度 ，stopflag>=0 表示循环
        mVibrator.vibrate(pattern,0);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.btn_finish:
               // Stops the tone at once. Releasing the pool and cancelling the vibration are left
               // to onDestroy.
               mSoundPool.stop(streamId);
               finish();
               break;
       }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mSoundPool!=null){
            mSoundPool.release();
        }
        if (mVibrator!=null){
            mVibrator.cancel();
        }
    }

}
