/*
 * Builds a draggable overlay view in code: a rounded, translucent FrameLayout that holds a
 * full-size text view and a small close icon in the top-end corner. The view is added to the
 * WindowManager as an application overlay that never takes focus. show and hide check the view's
 * parent, so calling either one twice does nothing. Touch drags change the shared params and
 * re-apply them. The close button reports "onClose" through the callback and then stops the owning
 * service.
 */
package com.pelrarex.plugin.floating_window

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.CallbackRunner
import com.welnolio.floating_translate_plugin.FloatingTranslateTouchListener
import com.welnolio.floating_translate_plugin.PluginClickListener
import kotlin.jvm.internal.Ref

class FloatingWindow(private val context: Context,
                     private val onCloseCallback: (String) -> Unit = {}) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val floatView = FrameLayout(context)
    private val textView: TextView
    private val closeBtn: ImageView
    // Shared by show and the drag listener; dragging changes x and y in place and passes the same
    // object to updateViewLayout.
    private val params: WindowManager.LayoutParams

    companion object {
        private const val TAG = "VIDEOTRANSLATELOG"

        // The callback runs before stopSelf, so the event goes out while the service still
        // exists; the service's onDestroy then removes the window.
        @JvmStatic
        fun onCloseClick(window: FloatingWindow, view: View) {
            window.onCloseCallback.invoke("onClose")
            FloatingViewService.INSTANCE?.stopSelf()
        }

        @JvmStatic
        fun adjustTextGravity(window: FloatingWindow) = with(window.textView) {
            // 多行时底部对齐，否则垂直居中
            if (lineCount > 5) {
                gravity = Gravity.START or Gravity.BOTTOM
            } else {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }

        @JvmStatic
        fun onDragTouch(
            lastX: Ref.FloatRef,
            lastY: Ref.FloatRef,
            startX: Ref.IntRef,
            window: FloatingWindow,
            startY: Ref.IntRef,
            v: View,
            event: MotionEvent,
        ): Boolean = with(window) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX.element = event.rawX
                    lastY.element = event.rawY
                    startX.element = params.x
                    startY.element = params.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // The new position is the start position plus the finger's total movement.
                    // With rawX 300 at DOWN, params.x 200 and rawX 350 now, x becomes 250.
                    params.x = startX.element + (event.rawX - lastX.element).toInt()
                    params.y = startY.element + (event.rawY - lastY.element).toInt()
                    windowManager.updateViewLayout(floatView, params)
                }
            }
            // Returning true consumes ACTION_DOWN, which is needed for the later MOVE events to
            // arrive.
            true
        }
    }

    init {
        floatView.apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // 设置背景圆角 + 半透明
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#70333333")) // 半透明黑色，#70 表示透明度
                cornerRadius = dpToPx(20).toFloat() // 圆角大小
            }

            minimumWidth = dpToPx(200) // 适当最小宽度
            minimumHeight = dpToPx(100)
        }

        // 显示绑定文本内容
        textView = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 13f
            text = ""
            gravity = Gravity.START or Gravity.BOTTOM
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, 0, 0, 0)
            }

            setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20))
        }

        // 关闭按钮
        closeBtn = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(16), dpToPx(16) // 图标大小
            ).apply {
                gravity = Gravity.TOP or Gravity.END
                setMarginEnd(dpToPx(8))
                topMargin = dpToPx(8)
            }
            setImageResource(R.drawable.close) // 自定义叉叉图标
            scaleType = ImageView.ScaleType.CENTER_INSIDE // 保持图标完整
            isClickable = true
            // The callback runs before stopSelf, so the event goes out while the service still
            // exists; the service's onDestroy then removes the window.
            setOnClickListener(PluginClickListener(3, this@FloatingWindow))
        }

        // The fixed 290x130 dp window size overrides the view's WRAP_CONTENT. At density 2.0 this
        // gives 580x260 px at offset (200, 400). FLAG_NOT_FOCUSABLE lets key input keep going to
        // the window behind it.
        params = WindowManager.LayoutParams(
            dpToPx(290),
            dpToPx(130),
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        ).apply {
            x = dpToPx(100)
            y = dpToPx(200)
        }

        floatView.addView(textView)
        floatView.addView(closeBtn)

        initDrag()

        // 确保关闭按钮不会被触摸事件拦截
        closeBtn.bringToFront()
    }

    private fun bringAppToForeground() {
        try {
            val packageManager = context.packageManager
            val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(launchIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated toward zero: at density 2.625, 20 dp becomes 52.5 and then 52
        // px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    fun show() {
        // The parent check keeps the view from being added twice; hide uses the same test before
        // removing.
        if (floatView.parent == null) {
            windowManager.addView(floatView, params)
        }
    }

    fun hide() {
        if (floatView.parent != null) {
            windowManager.removeView(floatView)
        }
    }

    fun updateContent(text: String) {
        textView.text = text
        textView.post(CallbackRunner(-1, this))
    }

    private fun initDrag() {
        // These cells are shared with the listener, so they keep their values from one touch event
        // to the next.
        val lastX = Ref.FloatRef()
        val lastY = Ref.FloatRef()
        val startX = Ref.IntRef()
        val startY = Ref.IntRef()

        // 拖动
        floatView.setOnTouchListener(FloatingTranslateTouchListener(lastX, lastY, startX, this, startY))
    }
}
