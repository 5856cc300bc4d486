/*
 * Switches the screens shown inside one RelativeLayout container and keeps a back stack of them.
 * setMiddle must be called first, since getContext and every switch read that container. changeUI
 * builds or reuses a BaseView keyed by its simple class name, pauses the old screen, adds and
 * animates the new one, records it at the head of history and notifies observers; goBack undoes
 * the head entry. The view cache is static, while history and the current screen belong to the
 * single instance.
 */
package com.fenletro.sdk.view.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MemoryManager;
import com.fenletro.sdk.util.PromptManager;
import com.fenletro.sdk.util.SoftMap;
import com.fenletro.sdk.view.BaseView;
import com.fenletro.sdk.view.main.LoginView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

public class MiddleManager extends Observable {
	
	private static MiddleManager middleManager = new MiddleManager();
	
	/**
	 * Chosen once by the static block at class load; keyed by getSimpleName, so two BaseView
	 * classes with the same simple name share one entry.
	 */
	private static Map<String, BaseView> UICACHE = null;
	/**
	 * Most recent screen first; each key appears at most once.
	 */
	private LinkedList<String> history = new LinkedList<String>();
	private RelativeLayout middle;
	private BaseView currentUI = null;
	
	private MiddleManager() {
	}
	
	/**
	 * 获得实例的方法
	 * @return MiddleManager实例
	 */
	public static MiddleManager getInstance() {
		return middleManager;
	}
	
	/**
	 * 方法,至关重要,一定要在用之前设置
	 * @param middle  父容器
	 */
	public void setMiddle(RelativeLayout middle) {
		this.middle = middle;
	}
	
	/**
	 * 获取当前界面
	 */
	public BaseView getCurrentUI() {
		return currentUI;
	}
	/**
	 * 切换界面方法
	 * @param targetUIClass   目标UI
	 * @param bundle  参数
	 */
	public void changeUI(Class<? extends BaseView> targetUIClass, Bundle bundle) {
		// Asking for the screen already shown does nothing, not even an observer notification.
		if (currentUI == null || currentUI.getClass() != targetUIClass) {
			BaseView targetUI = null;
			String key = targetUIClass.getSimpleName();
			if (UICACHE.containsKey(key)) {	// 是否已经初始化
				targetUI = UICACHE.get(key);
			} else {
				try {
					// Every BaseView subclass needs a public constructor taking only a Context; a
					// failure here is printed and then surfaces as the RuntimeException below.
					Constructor<? extends BaseView> constructor = targetUIClass.getConstructor(Context.class);
					targetUI = constructor.newInstance(getContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (targetUI == null) {
				throw new RuntimeException("界面加载失败");
			}
			
			targetUI.setBundle(bundle);
			if (currentUI != null) {
				currentUI.onPause();
			}
			View child = targetUI.getChild();
			middle.addView(child);
			targetUI.onResume();
			//1.加载展开动画的资源文件
			 Animation animation = AnimationUtils.loadAnimation(getContext(), FileUtil.getResIdFromFileName(getContext(),"anim","ia_view_change"));
			 //2.把动画关联给对应的控件
			 child.startAnimation(animation);
			UICACHE.put(key, targetUI);
			currentUI = targetUI;
			// Removing before addFirst moves a revisited screen to the front instead of
			// duplicating it, e.g. [B, A] plus A becomes [A, B].
			history.remove(key);
			history.addFirst(key);
			changeObservers();
		}
	}
	
	public void changeUI(Class<? extends BaseView> targetUIClass) {
		changeUI(targetUIClass, null);
	}
	
	public Context getContext() {
		return middle.getContext();
	}
	
	public boolean goBack() {
		// With one screen or none there is nothing to return to.
		if (history.size() < 2) {
			return false;
		}
		changeObservers();
		String key = history.getFirst();
		BaseView targetUI = UICACHE.get(key);
		//1.加载返回动画的资源文件
		Animation animation = AnimationUtils.loadAnimation(getContext(), FileUtil.getResIdFromFileName(getContext(),"anim","ia_view_goback"));
		//2.把动画关联给对应的控件
		targetUI.getChild().startAnimation(animation);
		targetUI.onPause();
		middle.removeView(targetUI.getChild());
		key = history.removeFirst();
		UICACHE.remove(key);
		// Under the soft-reference cache the previous screen may have been reclaimed, so a null
		// sends the user to LoginView instead.
		currentUI = UICACHE.get(history.getFirst());
		if (currentUI == null) {
			changeUI(LoginView.class);
			PromptManager.showToast(getContext(), "应用在低内存下运行");
			return true;
		}
		currentUI.onResume();
		return true;
	}
	
	/*
	 * 观察者模式:在UI切换的时候通知观察者
	 */
	private void changeObservers() {
		super.setChanged();
		super.notifyObservers();
	}
	
	static {
		boolean hasMemory = MemoryManager.hasAvailMemory();
		if (hasMemory) {	// 内存充足时使用普通的MAP结构,否则使用软引用的MAP
			UICACHE = new HashMap<String, BaseView>();
		} else {
			UICACHE = new SoftMap<String, BaseView>();
		}
	}

	public void clear() {
		history.clear();
		currentUI = null;
		UICACHE.clear();
	}

}
