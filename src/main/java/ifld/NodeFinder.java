/*
 * Searches the accessibility tree of the service's active window for nodes with a given view id
 * and returns the first one that passes the text and description check, or null. The search reads
 * the window fresh on each call and keeps no state between calls.
 */
package ifld;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.iflytek.sparkchain.plugins.music.MusicService;

import java.util.List;

public abstract class NodeFinder {

    /**
     * 按 viewId 查找节点：内容描述为空时直接返回该节点，否则仅在文本为空时返回。
     */
    public static AccessibilityNodeInfo findNode(MusicService  service,String viewId){
        // A null or empty viewId ends the search at once with null.
        if (TextUtils.isEmpty(viewId)) {
            return null;
        }

        // The root may be null, in which case the loop is skipped and null is returned.
        AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
        if (rootNode != null) {
            List<AccessibilityNodeInfo> nodes = rootNode.findAccessibilityNodeInfosByViewId(viewId);
            for (AccessibilityNodeInfo node : nodes) {
                // Null text and null description are both turned into empty strings, so the checks
                // below compare plain strings.
                String nodeText = TextUtils.isEmpty(node.getText()) ? "" : node.getText().toString();
                String nodeDescription = TextUtils.isEmpty(node.getContentDescription()) ? ""
                        : node.getContentDescription().toString();
                // Example: a node with description "Play" and text "Play" is skipped, and one with
                // that description and no text is returned. A node with no description is returned
                // whatever its text.
                if (!TextUtils.isEmpty(nodeDescription)) {
                    if ("".equals(nodeText)) {
                        return node;
                    }
                } else {
                    if ("".equals(nodeDescription)) {
                        return node;
                    }
                }
            }
        }

        // Reached when no node qualified or the root was null.
        return null;
    }
}
