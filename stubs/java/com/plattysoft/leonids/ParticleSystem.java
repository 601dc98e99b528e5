/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids), which no registry serves.
 * It holds only what RainGlassEffectView calls, written from those calls: particles leave one edge
 * of an emitter view at a set rate, move by their speed and acceleration, fade out at the end of
 * their life and are drawn over the activity's content until they expire or are cancelled.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MS = 33;

    private final Activity activity;
    private final int maxParticles;
    private final Bitmap image;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> particles = new ArrayList<Particle>();
    private float accelerationX, accelerationY;
    private float speedMinX, speedMaxX, speedMinY, speedMaxY;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;
    private View emitter;
    private int gravity;
    private int particlesPerSecond;
    private boolean emitting;
    private long startTime, lastFrame;
    private double pendingEmission;
    private ParticleField field;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.image = ((BitmapDrawable) activity.getResources().getDrawable(drawableRedId)).getBitmap();
        this.timeToLive = timeToLive;
    }

    /**
     * Acceleration in px/ms², pointing at the given angle in degrees (0 right, 90 down).
     */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /**
     * Start speeds in px/ms, each picked uniformly in its range.
     */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        this.speedMinX = speedMinX;
        this.speedMaxX = speedMaxX;
        this.speedMinY = speedMinY;
        this.speedMaxY = speedMaxY;
        return this;
    }

    /**
     * The last millis of each particle's life fade its alpha from full to none along the curve.
     */
    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Emits particlesPerSecond from the edge of the emitter that gravity names (TOP, BOTTOM, LEFT,
     * RIGHT; anything else, the centre).
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        this.emitter = emitter;
        this.gravity = gravity;
        this.particlesPerSecond = particlesPerSecond;
        emitting = true;
        if (field == null) {
            field = new ParticleField(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(field,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            startTime = lastFrame = System.currentTimeMillis();
            handler.post(frame);
        }
    }

    /**
     * No new particles; those alive go on until they expire.
     */
    public void stopEmitting() {
        emitting = false;
    }

    /**
     * Removes every particle at once.
     */
    public void cancel() {
        emitting = false;
        handler.removeCallbacks(frame);
        particles.clear();
        if (field != null) {
            ((ViewGroup) field.getParent()).removeView(field);
            field = null;
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long elapsed = now - lastFrame;
            lastFrame = now;
            if (emitting) {
                pendingEmission += particlesPerSecond * elapsed / 1000.0;
                while (pendingEmission >= 1 && particles.size() < maxParticles) {
                    particles.add(newParticle(now));
                    pendingEmission--;
                }
            }
            Iterator<Particle> iterator = particles.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().update(now)) {
                    iterator.remove();
                }
            }
            if (!emitting && particles.isEmpty()) {
                cancel();
                return;
            }
            field.invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private Particle newParticle(long now) {
        int[] emitterPos = new int[2];
        int[] fieldPos = new int[2];
        emitter.getLocationInWindow(emitterPos);
        field.getLocationInWindow(fieldPos);
        float x = emitterPos[0] - fieldPos[0];
        float y = emitterPos[1] - fieldPos[1];
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP || vertical == Gravity.BOTTOM) {
            x += random.nextFloat() * emitter.getWidth();
            y += vertical == Gravity.BOTTOM ? emitter.getHeight() : 0;
        } else if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT) {
            x += horizontal == Gravity.RIGHT ? emitter.getWidth() : 0;
            y += random.nextFloat() * emitter.getHeight();
        } else {
            x += emitter.getWidth() / 2f;
            y += emitter.getHeight() / 2f;
        }
        return new Particle(x, y, speedMinX + random.nextFloat() * (speedMaxX - speedMinX),
                speedMinY + random.nextFloat() * (speedMaxY - speedMinY), now);
    }

    private class Particle {
        final float startX, startY, speedX, speedY;
        final long born;
        float x, y;
        int alpha = 255;

        Particle(float startX, float startY, float speedX, float speedY, long born) {
            this.startX = x = startX;
            this.startY = y = startY;
            this.speedX = speedX;
            this.speedY = speedY;
            this.born = born;
        }

        /**
         * Moves the particle to its place at now; false once its life is over.
         */
        boolean update(long now) {
            long age = now - born;
            if (age >= timeToLive) {
                return false;
            }
            x = startX + speedX * age + accelerationX * age * age / 2;
            y = startY + speedY * age + accelerationY * age * age / 2;
            long fadeStart = timeToLive - fadeOutMillis;
            if (fadeOutInterpolator != null && age > fadeStart) {
                alpha = (int) (255 * (1 - fadeOutInterpolator.getInterpolation((age - fadeStart) / (float) fadeOutMillis)));
            }
            return true;
        }
    }

    private class ParticleField extends View {
        private final Paint paint = new Paint();

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                paint.setAlpha(particle.alpha);
                canvas.drawBitmap(image, particle.x, particle.y, paint);
            }
        }
    }
}
