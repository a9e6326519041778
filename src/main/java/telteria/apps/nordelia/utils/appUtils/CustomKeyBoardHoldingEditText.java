/*
 * Edit text that catches a back key release before the input method sees it, hands it to a
 * Container callback and consumes it. The key-down and all other keys still go through the normal
 * handling.
 */
package telteria.apps.nordelia.utils.appUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import telteria.apps.nordelia.utils.CustomEditText;

public class CustomKeyBoardHoldingEditText extends CustomEditText {
    private Container container;
    public boolean isDelete;

    public void setContainer(Container container) {
        this.container = container;
    }

    public CustomKeyBoardHoldingEditText(Context context) {
        super(context);
    }

    public CustomKeyBoardHoldingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyBoardHoldingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Implemented by the host that decides what a back press from the keyboard does.
     */
    public interface Container {

        public void notifyOnBackPressed();
    }

    @Override
    public String getTextAsString() {
        return getText().toString();
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // container is dereferenced here, so setContainer must run before the first back
                // release reaches this view.
                container.notifyOnBackPressed();
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
