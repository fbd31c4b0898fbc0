package com.lorvibex.fuse;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The render thread's EGL: a display, the config the engine asks for, an OpenGL ES 2 context and a
 * window surface on the render surface's holder. Nothing happens before the engine calls create.
 */
public class FuseEgl {
	/*========= Constants =========*/
	static final String LOG_TAG = "FuseEgl";
	static final boolean mDebug = false;
	/*========= Variables =========*/
	SurfaceHolder	mHolder  = null;
	EGLDisplay		mDisplay = EGL14.EGL_NO_DISPLAY;
	EGLConfig		mConfig  = null;
	EGLContext		mEglContext = EGL14.EGL_NO_CONTEXT;
	EGLSurface		mSurface = EGL14.EGL_NO_SURFACE;

	public FuseEgl(SurfaceHolder holder) {
		mHolder = holder;
	}
	/**
	 * userconfig is the engine's EGL attribute list, ended by EGL_NONE.
	 */
	public boolean create(int[] userconfig) {
		if (mDebug) Log.v(LOG_TAG, "++ create");
		mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
			Log.e(LOG_TAG, "eglInitialize failed");
			return false;
		}
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(mDisplay, userconfig, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
			Log.e(LOG_TAG, "eglChooseConfig found no config");
			return false;
		}
		mConfig = configs[0];
		return Activate(true);
	}
	/**
	 * true binds a new window surface (and a context, if it was released) and makes them current;
	 * false unbinds and releases them.
	 */
	public boolean Activate(boolean bActive) {
		if (mConfig == null) {
			return false;
		}
		release(!bActive);
		if (!bActive) {
			return true;
		}
		if (mEglContext == EGL14.EGL_NO_CONTEXT) {
			int[] attribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
			mEglContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, attribs, 0);
		}
		mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, mHolder, new int[] { EGL14.EGL_NONE }, 0);
		return EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mEglContext);
	}
	public boolean swap() {
		return EGL14.eglSwapBuffers(mDisplay, mSurface);
	}
	public void end() {
		if (mDebug) Log.v(LOG_TAG, "++ end");
		release(true);
		if (mDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglTerminate(mDisplay);
			mDisplay = EGL14.EGL_NO_DISPLAY;
		}
		mConfig = null;
	}
	/* Unbinds and destroys the window surface, and the context too when bContext is set */
	private void release(boolean bContext) {
		if (mSurface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mDisplay, mSurface);
			mSurface = EGL14.EGL_NO_SURFACE;
		}
		if (bContext && mEglContext != EGL14.EGL_NO_CONTEXT) {
			EGL14.eglDestroyContext(mDisplay, mEglContext);
			mEglContext = EGL14.EGL_NO_CONTEXT;
		}
	}
}
