/*
 * Stand-in for the GL host of libGDX (a renderer and a device): a Robolectric shadow of
 * AndroidFragmentApplication. Robolectric has no EGL, so instead of a GL surface the host gives
 * Gdx.graphics, Gdx.gl, Gdx.input and Gdx.files stand-ins: GL calls hand out ids and report
 * success but draw no pixels, internal files are read from the app's assets, and touches on the
 * returned view reach the input processor. While the fragment is resumed a frame runs on the
 * main looper every 16 ms (create and resize before the first), as the real host renders
 * continuously. Registered for all tests in src/test/resources/robolectric.properties.
 */
package net.lanranor.stubs;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the listener through a main-looper frame loop and serves the Gdx globals from reflection
 * proxies. initializeForView builds the fields that onResume, onPause and frame() then share.
 */
@Implements(AndroidFragmentApplication.class)
public class ShadowAndroidFragmentApplication {

    private static final long FRAME_MS = 16;

    @RealObject
    private AndroidFragmentApplication mApp;
    private ApplicationListener mListener;
    private Graphics mGraphics;
    private GL20 mGl;
    private Input mInput;
    private Files mFiles;
    private InputProcessor mProcessor;
    private long mEventTime;
    private int mIds;
    private long mFrameId;
    private boolean mCreated;
    private boolean mRunning;
    private boolean mPaused;
    private boolean mResume;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            frame();
        }
    };

    @Implementation
    protected View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        mListener = listener;
        ReflectionHelpers.setField(mApp, "listener", listener);
        final DisplayMetrics metrics = mApp.getActivity().getResources().getDisplayMetrics();
        mGl = proxy(GL20.class, (p, m, a) -> gl(m, a));
        mGraphics = proxy(Graphics.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getWidth":
                case "getBackBufferWidth":
                    return metrics.widthPixels;
                case "getHeight":
                case "getBackBufferHeight":
                    return metrics.heightPixels;
                case "getDensity":
                    return metrics.density;
                case "getGL20":
                    return mGl;
                case "getBufferFormat":
                    return new Graphics.BufferFormat(8, 8, 8, 8, 16, 0, 0, false);
                case "getFrameId":
                    return mFrameId;
                case "getDeltaTime":
                case "getRawDeltaTime":
                    // Delta time is fixed at 0.016 s, whereas the real Android graphics measures
                    // the time between frames.
                    return FRAME_MS / 1000f;
                case "isContinuousRendering":
                    return true;
                default:
                    return defaultValue(m.getReturnType());
            }
        });
        mInput = proxy(Input.class, (p, m, a) -> {
            switch (m.getName()) {
                case "setInputProcessor":
                    mProcessor = (InputProcessor) a[0];
                    return null;
                case "getInputProcessor":
                    return mProcessor;
                case "getCurrentEventTime":
                    return mEventTime;
                default:
                    return defaultValue(m.getReturnType());
            }
        });
        final AssetManager assets = mApp.getActivity().getAssets();
        mFiles = proxy(Files.class, (p, m, a) -> {
            if (m.getName().equals("internal")) {
                return new FileHandle((String) a[0], Files.FileType.Internal) {
                    @Override
                    public InputStream read() {
                        try {
                            return assets.open(path());
                        } catch (IOException e) {
                            throw new GdxRuntimeException("Error reading file: " + path(), e);
                        }
                    }

                    @Override
                    public long length() {
                        // Length is always 0 here, while the real internal handle reports the
                        // asset's size.
                        return 0;
                    }
                };
            }
            return defaultValue(m.getReturnType());
        });
        setGdx();

        View view = new View(mApp.getActivity());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch(event);
                return true;
            }
        });
        return view;
    }

    @Implementation
    protected void onResume() {
        setGdx();
        mResume = mPaused;
        mRunning = true;
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
        ReflectionHelpers.setField(mApp, "mCalled", true);
    }

    @Implementation
    protected void onPause() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
        if (mCreated) {
            mListener.pause();
            mPaused = true;
        }
        ReflectionHelpers.setField(mApp, "mCalled", true);
    }

    private void setGdx() {
        Gdx.app = mApp;
        Gdx.graphics = mGraphics;
        Gdx.gl = mGl;
        Gdx.gl20 = mGl;
        Gdx.input = mInput;
        Gdx.files = mFiles;
    }

    private void frame() {
        if (!mRunning || mListener == null) {
            return;
        }
        if (!mCreated) {
            mListener.create();
            mListener.resize(mGraphics.getWidth(), mGraphics.getHeight());
            mCreated = true;
        } else if (mResume) {
            mResume = false;
            mListener.resume();
        }
        Array<Runnable> runnables = mApp.getRunnables();
        Runnable[] posted;
        synchronized (runnables) {
            posted = runnables.toArray(Runnable.class);
            runnables.clear();
        }
        for (Runnable runnable : posted) {
            runnable.run();
        }
        mFrameId++;
        mListener.render();
        if (mRunning) {
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    /**
     * Touches reach the processor at once, on the main thread. libGDX's Android input instead
     * queues them and delivers them during the next frame. Polling methods such as isTouched or
     * getX fall to defaults here (false, 0).
     */
    private void touch(MotionEvent event) {
        if (mProcessor == null) {
            return;
        }
        mEventTime = System.nanoTime();
        int index = event.getActionIndex();
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        int pointer = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mProcessor.touchDown(x, y, pointer, Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mProcessor.touchUp(x, y, pointer, Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    mProcessor.touchDragged((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                }
                break;
            default:
                break;
        }
    }

    private Object gl(Method m, Object[] a) {
        String name = m.getName();
        if (name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location")) {
            if (m.getReturnType() == int.class) {
                return ++mIds;
            }
            IntBuffer ids = (IntBuffer) a[1];
            for (int i = 0; i < (Integer) a[0]; i++) {
                ids.put(ids.position() + i, ++mIds);
            }
            return null;
        }
        // Only compile and link status read 1 (success). Every other queried parameter, such as
        // the info log length, reads 0, unlike a real driver.
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) a[1];
            ((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        // String queries, such as glGetString or shader info logs, give an empty string rather
        // than driver text.
        if (m.getReturnType() == String.class) {
            return "";
        }
        return defaultValue(m.getReturnType());
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
