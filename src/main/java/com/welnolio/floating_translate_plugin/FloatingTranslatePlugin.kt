/*
 * Shows a draggable, pinch-resizable floating window over other apps and drives it from Flutter
 * over the "floating_translate_plugin" method channel. Flutter sends a payload map with show or
 * update calls, and the window renders it either as a list of chat bubbles with a language bar or
 * as a single block of text. The view tree is built once, kept in fields and reused on every show.
 * Touch gestures and button taps edit the shared window layout params and send events back to
 * Flutter. Window and view work runs on the main looper, and results are handed back through a
 * latch or a post.
 */
package com.welnolio.floating_translate_plugin

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.callbacks.CallbackRunner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class FloatingTranslatePlugin : FlutterPlugin, MethodCallHandler {
  /**
   * Chooses how a payload is drawn: LEGACY shows message bubbles plus the language bar, SIMPLE
   * hides the bar and shows plain text.
   */
  enum class OverlayStyle {
    LEGACY,
    SIMPLE,
  }

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  /**
   * Application context, used for every view, resource and window lookup; set in
   * onAttachedToEngine, which must run before any other member is used.
   */
  private lateinit var appContext: Context
  private lateinit var windowManager: WindowManager
  /**
   * Built on the first successful show and never cleared, so hiding detaches it but a later show
   * reattaches the same tree.
   */
  private var overlayView: FrameLayout? = null
  /**
   * Non-null only while the view is attached; the drag, snap and resize handlers return early when
   * it is null, so gestures do nothing after a hide.
   */
  private var overlayLayoutParams: WindowManager.LayoutParams? = null
  /**
   * Mirrors visibility for isFloatingWindowShown; written by notifyVisibilityChanged and again by
   * the show and hide results.
   */
  private var isShown = false
  /**
   * Last map received from show or update, kept so the main-thread update step renders what
   * Flutter sent most recently.
   */
  private var latestPayload: Map<String, Any?> = emptyMap()
  private var overlayStyle: OverlayStyle = OverlayStyle.LEGACY

  /**
   * These references point into the tree made by buildOverlayView and stay null until the first
   * show, so the content renderers quietly skip work before then.
   */
  private var listScrollView: ScrollView? = null
  private var listContainer: LinearLayout? = null
  private var legacyBottomBar: LinearLayout? = null
  private var srcLanguageView: TextView? = null
  private var destLanguageView: TextView? = null
  private var swapLanguageButton: Button? = null

  /**
   * Sizes in dp, turned into pixels by dp(); the 200 by 250 default already matches the 4:5 aspect
   * that resizing keeps.
   */
  private val edgeMarginDp = 12
  private val overlayWidthDp = 200
  private val overlayHeightDp = 250
  private val overlayMinWidthDp = 160
  private val overlayAspectWidth = 4f
  private val overlayAspectHeight = 5f

  private val mainHandler = Handler(Looper.getMainLooper())

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    appContext = flutterPluginBinding.applicationContext
    windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "floating_translate_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "canShowFloatingWindow" -> {
        result.success(canDrawOverlays())
      }
      "showFloatingWindow" -> {
        // Anything that is not a map becomes an empty map, which renders the LEGACY empty state.
        latestPayload = call.arguments as? Map<String, Any?> ?: emptyMap()
        // Blocks the caller until the main thread has tried to attach the window; the block
        // returns whether the overlay ended up visible.
        isShown = runOnMainSync(PluginActionInvoker(this, 0) as () -> Boolean)
        result.success(isShown)
      }
      "hideFloatingWindow" -> {
        // Hiding always yields false, even when nothing was attached.
        isShown = runOnMainSync(PluginActionInvoker(this, 1) as () -> Boolean)
        result.success(isShown)
      }
      "isFloatingWindowShown" -> {
        result.success(isShown)
      }
      "openFloatingWindowSettings" -> {
        result.success(openOverlaySettings())
      }
      "updateFloatingContent" -> {
        latestPayload = call.arguments as? Map<String, Any?> ?: emptyMap()
        // Rendering happens only while the overlay is shown; isShown is read on the main thread
        // when the posted block runs.
        runOnMain(PluginActionInvoker(this, 2) as () -> Unit)
        result.success(true)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Detaches the window so it does not outlive the engine; posted when the caller is off the
    // main thread.
    runOnMain(PluginActionInvoker(this, 3) as () -> Unit)
    channel.setMethodCallHandler(null)
  }

  private fun canDrawOverlays(): Boolean {
    return Settings.canDrawOverlays(appContext)
  }

  private fun overlayWindowType(): Int {
    return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
  }

  /**
   * Opens the system screen where the user grants draw-over-other-apps for this package; it
   * returns false if starting the activity throws.
   */
  private fun openOverlaySettings(): Boolean {
    return try {
      val intent = Intent(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:${appContext.packageName}")
      )
      // NEW_TASK is needed because the activity is started from the application context and not
      // from an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      appContext.startActivity(intent)
      true
    } catch (_: Exception) {
      false
    }
  }

  /**
   * Removes the window but keeps overlayView for reuse; clearing the params is what disables the
   * gesture handlers. Flutter is told the window is hidden even when it was never built.
   */
  private fun hideOverlayInternal() {
    val view = overlayView ?: run {
      notifyVisibilityChanged(false)
      return
    }
    if (view.parent != null) {
      // Removal failures are swallowed so the visibility event is still sent.
      try {
        windowManager.removeView(view)
      } catch (_: Exception) {
      }
    }
    overlayLayoutParams = null
    notifyVisibilityChanged(false)
  }

  private fun buildOverlayView(): FrameLayout {
    // Takes over multi-touch so a pinch resizes the overlay instead of reaching the children.
    val root = object : FrameLayout(appContext) {
      private var multiTouchActive = false

      // Each scale step resizes the window at once; the return value tells the detector whether to
      // treat the factor as used.
      private val scaleDetector = ScaleGestureDetector(
        appContext,
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
          override fun onScale(detector: ScaleGestureDetector): Boolean {
            return resizeOverlayByScale(detector.scaleFactor)
          }
        }
      )

      // Every event reaches the detector before the children, so a pinch is seen even when a child
      // would consume the touch.
      override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
      }

      // Once a second finger lands or a scale is in progress, the root takes the gesture away from
      // its children, who get a cancel.
      override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.pointerCount > 1 || scaleDetector.isInProgress) {
          multiTouchActive = true
          return true
        }
        return super.onInterceptTouchEvent(ev)
      }

      // While a multi-touch gesture is active, every event is consumed until the final up or
      // cancel resets the flag for the next gesture.
      override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!multiTouchActive) {
          return super.onTouchEvent(event)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
          multiTouchActive = false
        }
        return true
      }
    }
    root.elevation = dpF(6)
    root.background = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      cornerRadius = dpF(18)
      setColor(Color.parseColor("#E82A2D31"))
    }
    // The top padding leaves a 9dp strip above the top bar inside the rounded background.
    root.setPadding(0, dp(9), 0, 0)

    val container = LinearLayout(appContext).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    }
    root.addView(container)

    val topBar = LinearLayout(appContext).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        dp(24)
      ).apply {
        leftMargin = dp(12)
        rightMargin = dp(12)
      }
      layoutParams = params
    }
    // The top bar is the only drag handle; the list and bottom bar scroll or tap normally.
    attachDragGesture(topBar)
    container.addView(topBar)

    val backButton = buildTopButton("←").apply {
      setOnClickListener(PluginClickListener(0, this@FloatingTranslatePlugin))
    }
    topBar.addView(backButton)

    // Weighted spacer that pushes the close button to the far end of the bar.
    topBar.addView(View(appContext).apply {
      layoutParams = LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.MATCH_PARENT,
        1f
      )
    })

    val closeButton = buildTopButton("✕").apply {
      setOnClickListener(PluginClickListener(1, this@FloatingTranslatePlugin))
    }
    topBar.addView(closeButton)

    val listScroll = ScrollView(appContext).apply {
      isVerticalScrollBarEnabled = false
      // Height 0 with weight 1 lets the list take whatever space the two fixed-height bars leave.
      val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0,
        1f
      ).apply {
        leftMargin = dp(12)
        rightMargin = dp(12)
        topMargin = dp(8)
        bottomMargin = dp(8)
      }
      layoutParams = params
    }
    listScrollView = listScroll
    container.addView(listScroll)

    val listInner = LinearLayout(appContext).apply {
      orientation = LinearLayout.VERTICAL
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      )
    }
    listContainer = listInner
    listScrollView?.addView(listInner)

    val bottomBar = LinearLayout(appContext).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        dp(54)
      )
      background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.parseColor("#38000000"))
      }
      setPadding(dp(12), dp(6), dp(12), dp(6))
    }
    // Kept so the SIMPLE style can hide the whole bar and LEGACY can show it again.
    legacyBottomBar = bottomBar
    container.addView(bottomBar)

    val srcBox = LinearLayout(appContext).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      addView(buildBottomRoleText("对方"))
      val srcLanguage = buildBottomLanguageText()
      srcLanguageView = srcLanguage
      addView(srcLanguage)
    }
    bottomBar.addView(
      srcBox,
      LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    )

    val swapButton = buildSwapButton().apply {
      setOnClickListener(PluginClickListener(2, this@FloatingTranslatePlugin))
      swapLanguageButton = this
    }
    bottomBar.addView(
      swapButton,
      LinearLayout.LayoutParams(dp(34), LinearLayout.LayoutParams.MATCH_PARENT)
    )

    val destBox = LinearLayout(appContext).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      addView(buildBottomRoleText("我方"))
      val destLanguage = buildBottomLanguageText()
      destLanguageView = destLanguage
      addView(destLanguage)
    }
    bottomBar.addView(
      destBox,
      LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    )

    return root
  }

  private fun attachDragGesture(target: LinearLayout) {
    // Shared cells that the touch listener updates between events.
    val rawStartX = Ref.FloatRef()
    val rawStartY = Ref.FloatRef()
    val winStartX = Ref.IntRef()
    val winStartY = Ref.IntRef()

    target.setOnTouchListener(FloatingTranslateTouchListener(this, rawStartX, rawStartY, winStartX, winStartY))
  }

  private fun snapOverlayToNearestEdge() {
    val params = overlayLayoutParams ?: return
    val view = overlayView ?: return
    val viewWidth = if (view.width > 0) view.width else params.width
    // Without a known width the centre cannot be computed, so no snap happens.
    if (viewWidth <= 0) return

    val screenWidth = appContext.resources.displayMetrics.widthPixels
    val leftX = dp(edgeMarginDp)
    val rightX = max(leftX, screenWidth - viewWidth - dp(edgeMarginDp))
    val currentX = params.x
    val snapCenterX = currentX + viewWidth / 2
    // Chooses the side by the window centre: width 400 px at x = 200 on a 1080 px screen puts the
    // centre at 400 < 540, so it snaps to x = 24 at density 2; otherwise it goes to 1080 - 400 -
    // 24 = 656.
    val targetX = if (snapCenterX < screenWidth / 2) leftX else rightX
    if (currentX == targetX) return

    // Slides x over 180 ms and re-lays out the window each frame, changing the shared params
    // object directly.
    val animator = ValueAnimator.ofInt(currentX, targetX).apply {
      duration = 180
      addUpdateListener { anim ->
        val animatedX = anim.animatedValue as Int
        params.x = animatedX
        try {
          windowManager.updateViewLayout(view, params)
        } catch (_: Exception) {
          // Stops the slide if the window can no longer be updated, such as when it was removed
          // during the animation.
          anim.cancel()
        }
      }
    }
    animator.start()
  }

  /**
   * Multiplies the current width by the pinch factor, clamps it and derives a 4:5 height; the
   * window keeps its top-left corner and is moved back on screen only if the new size would
   * overflow.
   */
  private fun resizeOverlayByScale(scaleFactor: Float): Boolean {
    val params = overlayLayoutParams ?: return false
    val view = overlayView ?: return false
    // Rejects factors that would give a zero, negative or undefined width.
    if (scaleFactor <= 0f || scaleFactor.isNaN()) return false

    val currentWidth = when {
      params.width > 0 -> params.width
      view.width > 0 -> view.width
      else -> dp(overlayWidthDp)
    }
    val screenWidth = appContext.resources.displayMetrics.widthPixels
    val screenHeight = appContext.resources.displayMetrics.heightPixels
    val minWidth = dp(overlayMinWidthDp)
    // Width may not pass the space right of x, less a margin, nor the space below y, less 24dp;
    // each bound is floored at the minimum, so coerceIn below always gets a valid range.
    val maxWidthByScreen = max(minWidth, min(screenWidth - params.x - dp(edgeMarginDp), screenHeight - params.y - dp(24)))
    // Also limits width so the matching 5/4 height fits below y.
    val maxWidthByRatio = max(minWidth, ((screenHeight - params.y - dp(24)) * overlayAspectWidth / overlayAspectHeight).toInt())
    val maxWidth = min(maxWidthByScreen, maxWidthByRatio)
    // Example at density 2 on a 1080 x 2340 screen with x = 656, y = 240: width 400 times 1.2
    // gives 480, but the screen bound min(400, 2052) = 400 caps it, so the window stays 400 by
    // 500.
    val nextWidth = (currentWidth * scaleFactor).toInt().coerceIn(minWidth, maxWidth)
    val nextHeight = resolveHeightForWidth(nextWidth)
    val maxX = max(0, screenWidth - nextWidth)
    val maxY = max(dp(edgeMarginDp), screenHeight - nextHeight - dp(24))

    params.width = nextWidth
    params.height = nextHeight
    params.x = params.x.coerceIn(0, maxX)
    params.y = params.y.coerceIn(dp(edgeMarginDp), maxY)

    return try {
      windowManager.updateViewLayout(view, params)
      true
    } catch (_: Exception) {
      false
    }
  }

  /**
   * Height is width times 5/4, truncated: 400 px gives 500 px.
   */
  private fun resolveHeightForWidth(width: Int): Int {
    return (width * overlayAspectHeight / overlayAspectWidth).toInt()
  }

  private fun updateOverlayContent(payload: Map<String, Any?>) {
    // Style comes from each payload, so one update call can switch between the two layouts.
    val nextStyle = parseOverlayStyle(payload["style"])
    overlayStyle = nextStyle
    when (nextStyle) {
      OverlayStyle.SIMPLE -> updateSimpleOverlayContent(payload)
      OverlayStyle.LEGACY -> updateLegacyOverlayContent(payload)
    }
  }

  private fun parseOverlayStyle(raw: Any?): OverlayStyle {
    // Any value whose text contains "simple" in any case, such as "SimpleMode", selects SIMPLE;
    // missing or other values fall back to LEGACY.
    val value = anyToString(raw)
    if (value.contains("simple", ignoreCase = true)) {
      return OverlayStyle.SIMPLE
    }
    return OverlayStyle.LEGACY
  }

  private fun updateSimpleOverlayContent(payload: Map<String, Any?>) {
    legacyBottomBar?.visibility = View.GONE
    val displayText = parseSimpleDisplayText(payload)
    renderSimpleText(displayText)
  }

  private fun updateLegacyOverlayContent(payload: Map<String, Any?>) {
    legacyBottomBar?.visibility = View.VISIBLE
    // Only a real Boolean true counts as recording, which disables and dims the swap button so the
    // languages cannot be swapped mid-recording.
    val recording = payload["recording"] as? Boolean ?: false
    // Blank or missing language names are shown as "--".
    val srcLanguage = anyToString(payload["srcLanguage"]).ifBlank { "--" }
    val destLanguage = anyToString(payload["destLanguage"]).ifBlank { "--" }
    srcLanguageView?.text = destLanguage
    destLanguageView?.text = srcLanguage
    swapLanguageButton?.isEnabled = !recording
    swapLanguageButton?.alpha = if (recording) 0.4f else 1f

    val contents = anyToMapList(payload["contents"])
    // An empty or non-list "contents" value shows a single hint in place of bubbles.
    if (contents.isEmpty()) {
      renderEmptyState("No conversation")
      return
    }

    val container = listContainer ?: return
    // The list is rebuilt from scratch on every update; items with no text add no row, so an
    // all-empty list ends up blank and without the hint.
    container.removeAllViews()
    contents.forEach { item ->
      val row = buildMessageRow(item)
      if (row != null) {
        container.addView(row)
      }
    }
    scrollListToBottom()
  }

  private fun renderEmptyState(text: String) {
    val container = listContainer ?: return
    container.removeAllViews()
    val hint = TextView(appContext).apply {
      this.text = text
      setTextColor(Color.parseColor("#D0D0D0"))
      textSize = 12f
      gravity = Gravity.CENTER
      setPadding(0, dp(36), 0, dp(36))
    }
    container.addView(hint)
    scrollListToBottom()
  }

  private fun renderSimpleText(text: String) {
    val container = listContainer ?: return
    container.removeAllViews()
    // Empty text leaves the list cleared with nothing in it.
    if (text.isEmpty()) {
      return
    }
    val lineTv = TextView(appContext).apply {
      this.text = text
      setTextColor(Color.parseColor("#F5F5F5"))
      textSize = 14f
      gravity = Gravity.START
      setLineSpacing(dpF(2), 1f)
      setPadding(0, dp(6), 0, dp(6))
    }
    container.addView(lineTv)
    scrollListToBottom()
  }

  /**
   * A "messages" list wins whenever the key exists, even if it is null or empty; only without that
   * key does it use "text", or "message" when "text" is null. Non-blank trimmed message texts are
   * joined one per line.
   */
  private fun parseSimpleDisplayText(payload: Map<String, Any?>): String {
    val lines = mutableListOf<String>()
    anyToMapList(payload["messages"]).forEach { item ->
      val text = anyToString(item["text"]).trim()
      if (text.isNotEmpty()) {
        lines.add(text)
      }
    }
    if (!payload.containsKey("messages")) {
      val plain = anyToString(payload["text"] ?: payload["message"]).trim()
      if (plain.isNotEmpty()) {
        return plain
      }
    }
    return lines.joinToString("\n")
  }

  private fun buildMessageRow(item: Map<String, Any?>): View? {
    // Right-aligned rows get the lighter bubble; missing or non-Boolean values mean left.
    val isRight = item["isRight"] as? Boolean ?: false
    val destText = (item["destText"] as? String ?: "").trim()
    val srcText = (item["srcText"] as? String ?: "").trim()
    // The translated text is preferred and the source text is the fallback; non-string values
    // count as empty, and a row with both empty is dropped.
    val text = if (destText.isNotEmpty()) destText else srcText
    if (text.isEmpty()) {
      return null
    }

    val row = LinearLayout(appContext).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = if (isRight) Gravity.END else Gravity.START
      val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )
      params.bottomMargin = dp(10)
      layoutParams = params
    }
    row.addView(buildBubbleText(text, resolveBubbleMaxWidth(), isRight))
    return row
  }

  /**
   * Bubble width follows the current window width less 30dp, never under 80dp; rows are rebuilt on
   * each update, so a resize shows up on the next update.
   */
  private fun resolveBubbleMaxWidth(): Int {
    val panelWidth = overlayLayoutParams?.width?.takeIf { it > 0 } ?: dp(overlayWidthDp)
    return max(dp(80), panelWidth - dp(30))
  }

  private fun buildBubbleText(text: String, maxWidth: Int, isRight: Boolean): TextView {
    return TextView(appContext).apply {
      this.text = text
      setTextColor(Color.parseColor("#F7F7F7"))
      textSize = 12f
      maxLines = 8
      ellipsize = TextUtils.TruncateAt.END
      gravity = Gravity.START or Gravity.CENTER_VERTICAL
      setPadding(dp(10), dp(6), dp(10), dp(6))
      this.maxWidth = maxWidth
      background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dpF(10)
        setColor(if (isRight) Color.parseColor("#42FFFFFF") else Color.parseColor("#2BFFFFFF"))
      }
    }
  }

  private fun scrollListToBottom() {
    val scroll = listScrollView ?: return
    // Posted so the scroll happens after the new children are laid out; the field is read again in
    // case it changed.
    scroll.post(CallbackRunner(9, this))
  }

  @Suppress("UNCHECKED_CAST")
  private fun anyToMapList(raw: Any?): List<Map<String, Any?>> {
    val list = raw as? List<*> ?: return emptyList()
    return list.mapNotNull { item ->
      val map = item as? Map<*, *> ?: return@mapNotNull null
      map.entries.associate { (k, v) -> k.toString() to v }
    }
  }

  /**
   * Null becomes the empty string; every other value uses its own toString.
   */
  private fun anyToString(raw: Any?): String {
    return when (raw) {
      null -> ""
      is String -> raw
      is Number -> raw.toString()
      is Boolean -> raw.toString()
      else -> raw.toString()
    }
  }

  private fun buildBottomLanguageText(): TextView {
    return TextView(appContext).apply {
      setTextColor(Color.WHITE)
      textSize = 12f
      gravity = Gravity.CENTER
      maxLines = 1
      ellipsize = TextUtils.TruncateAt.END
      includeFontPadding = false
    }
  }

  private fun buildBottomRoleText(role: String): TextView {
    return TextView(appContext).apply {
      text = role
      setTextColor(Color.parseColor("#BFFFFFFF"))
      textSize = 10f
      gravity = Gravity.CENTER
      maxLines = 1
      includeFontPadding = false
    }
  }

  private fun buildSwapButton(): Button {
    return Button(appContext).apply {
      text = "⇄"
      setTextColor(Color.parseColor("#FAFFFFFF"))
      textSize = 18f
      setPadding(0, 0, 0, 0)
      // Both the TextView minimum and the View minimum are set, since each one limits how small
      // the button measures.
      minWidth = dp(34)
      minimumWidth = dp(34)
      minHeight = dp(34)
      minimumHeight = dp(34)
      isAllCaps = false
      setBackgroundColor(Color.TRANSPARENT)
    }
  }

  private fun buildTopButton(icon: String): TextView {
    return TextView(appContext).apply {
      text = icon
      textSize = 11f
      setTextColor(Color.parseColor("#F5F5F5"))
      gravity = Gravity.CENTER
      includeFontPadding = false
      layoutParams = LinearLayout.LayoutParams(dp(20), dp(20))
      background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.parseColor("#2EFFFFFF"))
      }
    }
  }

  /**
   * Converts dp to pixels by the screen density and truncates, so dp(12) is 33 at density 2.75.
   */
  private fun dp(value: Int): Int {
    return (value * appContext.resources.displayMetrics.density).toInt()
  }

  private fun dpF(value: Int): Float {
    return value * appContext.resources.displayMetrics.density
  }

  /**
   * Hides the window, brings the app's launcher activity to the front, then tells Flutter.
   */
  private fun onReturnTapped(view: View) {
    hideOverlayInternal()
    launchMainActivity()
    notifyFlutter("onFloatingWindowReturnTapped", null)
  }

  private fun onSwapLanguageTapped(view: View) {
    notifyFlutter("onFloatingWindowSwapLanguageTapped", null)
  }

  private fun onCloseTapped(view: View) {
    hideOverlayInternal()
    notifyFlutter("onFloatingWindowCloseTapped", null)
  }

  private fun launchMainActivity() {
    // Returns quietly when the package has no launcher activity.
    val intent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName) ?: return
    // NEW_TASK is required from the application context; REORDER_TO_FRONT and SINGLE_TOP bring
    // back a running activity instead of stacking a new one.
    intent.addFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    )
    try {
      appContext.startActivity(intent)
    } catch (_: Exception) {
    }
  }

  /**
   * Runs at once on the main thread, otherwise posts to it and returns without waiting.
   */
  private fun runOnMain(action: () -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      action()
    } else {
      mainHandler.post { action() }
    }
  }

  /**
   * Runs the action on the main thread and waits for its Boolean result; the latch also makes the
   * value written there visible to the waiting thread.
   */
  private fun runOnMainSync(action: () -> Boolean): Boolean {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      return action()
    }
    val latch = CountDownLatch(1)
    val value = Ref.BooleanRef()
    mainHandler.post { runAndCountDown(value, action, latch) }
    latch.await()
    return value.element
  }

  /**
   * Updates the local flag before telling Flutter, so a query made after the event sees the same
   * state.
   */
  private fun notifyVisibilityChanged(shown: Boolean) {
    isShown = shown
    notifyFlutter("onFloatingWindowVisibilityChanged", mapOf("shown" to shown))
  }

  /**
   * Channel calls are always sent from the main thread, which Flutter requires for invokeMethod.
   */
  private fun notifyFlutter(method: String, args: Any?) {
    runOnMain(MultiTargetInvoker(this, method, args, 0) as () -> Unit)
  }

  companion object {
    internal fun runAndCountDown(value: Ref.BooleanRef, action: () -> Boolean, latch: CountDownLatch) {
      value.element = action()
      latch.countDown()
    }

    @JvmStatic
    fun showOverlay(plugin: FloatingTranslatePlugin): Any = with(plugin) {
          if (!canDrawOverlays()) {
            notifyFlutter("onFloatingWindowPermissionRequired", null)
            notifyVisibilityChanged(false)
            return@with false
          }
          if (overlayView == null) {
            overlayView = buildOverlayView()
          }
          val view = overlayView ?: return@with false
          // A view that is already attached is only refreshed, because adding it twice to the
          // WindowManager would throw.
          if (view.parent == null) {
            // FLAG_NOT_FOCUSABLE keeps the window from taking key focus, so the app behind it
            // keeps the keyboard.
            val params = WindowManager.LayoutParams(
              dp(overlayWidthDp),
              dp(overlayHeightDp),
              overlayWindowType(),
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
              PixelFormat.TRANSLUCENT
            )
            // TOP|START gravity makes x and y pixel offsets from the top-left corner, which the
            // drag, snap and resize code relies on.
            params.gravity = Gravity.TOP or Gravity.START
            val margin = dp(edgeMarginDp)
            // Starts at the right edge: with density 2 and a 1080 px wide screen, x = max(24, 1080
            // - 424) = 656 and y = 240.
            params.x = max(margin, appContext.resources.displayMetrics.widthPixels - dp(overlayWidthDp + edgeMarginDp))
            params.y = dp(120)
            overlayLayoutParams = params
            try {
              windowManager.addView(view, params)
            } catch (_: Exception) {
              notifyVisibilityChanged(false)
              return@with false
            }
          }
          updateOverlayContent(latestPayload)
          notifyVisibilityChanged(true)
          true
        }

    @JvmStatic
    fun hideOverlayFromCall(plugin: FloatingTranslatePlugin): Any {
      plugin.hideOverlayInternal()
      return false
    }

    @JvmStatic
    fun refreshOverlayIfShown(plugin: FloatingTranslatePlugin): Any {
      if (plugin.isShown) {
        plugin.updateOverlayContent(plugin.latestPayload)
      }
      return Unit
    }

    @JvmStatic fun scrollListToBottomNow(plugin: FloatingTranslatePlugin) {
      plugin.listScrollView?.fullScroll(View.FOCUS_DOWN)
    }

    @JvmStatic fun hideOverlayOnDetach(plugin: FloatingTranslatePlugin): Any = plugin.hideOverlayInternal()

    @JvmStatic fun invokeFlutterMethod(plugin: FloatingTranslatePlugin, method: String, args: Any?): Any = plugin.channel.invokeMethod(method, args)

    @JvmStatic fun onReturnTapped(plugin: FloatingTranslatePlugin, view: View) = plugin.onReturnTapped(view)

    @JvmStatic fun onCloseTapped(plugin: FloatingTranslatePlugin, view: View) = plugin.onCloseTapped(view)

    @JvmStatic fun onSwapLanguageTapped(plugin: FloatingTranslatePlugin, view: View) = plugin.onSwapLanguageTapped(view)

    @JvmStatic
    fun onDragTouch(
      plugin: FloatingTranslatePlugin,
      rawStartX: Ref.FloatRef,
      rawStartY: Ref.FloatRef,
      winStartX: Ref.IntRef,
      winStartY: Ref.IntRef,
      v: View,
      event: MotionEvent,
    ): Boolean = with(plugin) {
      val params = overlayLayoutParams ?: return@with false
      val view = overlayView ?: return@with false
      when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
          rawStartX.element = event.rawX
          rawStartY.element = event.rawY
          winStartX.element = params.x
          winStartY.element = params.y
          true
        }
        MotionEvent.ACTION_MOVE -> {
          // The new position is the start position plus the finger's total raw screen movement, so
          // no error builds up between move events.
          var nextX = winStartX.element + (event.rawX - rawStartX.element).toInt()
          var nextY = winStartY.element + (event.rawY - rawStartY.element).toInt()
          // Uses the measured size once layout has run and falls back to the params size before
          // the first layout.
          val viewWidth = if (view.width > 0) view.width else params.width
          val viewHeight = if (view.height > 0) view.height else params.height
          // Keeps the window fully on screen: x in [0, screen width - width], y between the 12dp
          // margin and 24dp above the bottom; max() keeps each range non-empty on small screens.
          val maxX = max(0, appContext.resources.displayMetrics.widthPixels - viewWidth)
          val maxY = max(
            dp(edgeMarginDp),
            appContext.resources.displayMetrics.heightPixels - viewHeight - dp(24)
          )
          nextX = nextX.coerceIn(0, maxX)
          nextY = nextY.coerceIn(dp(edgeMarginDp), maxY)
          params.x = nextX
          params.y = nextY
          // A failed layout update is ignored and the next move tries again.
          try {
            windowManager.updateViewLayout(view, params)
          } catch (_: Exception) {
          }
          true
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          // Lifting the finger always ends with a snap to the nearer side edge.
          snapOverlayToNearestEdge()
          true
        }
        else -> false
      }
    }
  }
}
