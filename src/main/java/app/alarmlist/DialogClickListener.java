/*
 * Serves as the click listener for dialog buttons that need no action of their own. Each index,
 * including any outside 1 to 8, ends in an empty private method, so a click has no effect beyond
 * what the dialog does itself, such as an AlertDialog button dismissing it.
 */
package app.alarmlist;

import android.content.DialogInterface;

/**
 * General listener on dialogs; the click only dismisses the dialog
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects which empty handler runs; values other than 1 to 8 go to doNothingI.
     */
    private final int index;

    public DialogClickListener(int index) {
        this.index = index;
    }

    /**
     * dialog and which are passed along but never read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 1:
                doNothingA(dialog, which);
                break;
            case 2:
                doNothingB(dialog, which);
                break;
            case 3:
                doNothingC(dialog, which);
                break;
            case 4:
                doNothingD(dialog, which);
                break;
            case 5:
                doNothingE(dialog, which);
                break;
            case 6:
                doNothingF(dialog, which);
                break;
            case 7:
                doNothingG(dialog, which);
                break;
            case 8:
                doNothingH(dialog, which);
                break;
            default:
                doNothingI(dialog, which);
        }
    }

    private void doNothingA(DialogInterface dialog, int which) {
    }

    private void doNothingB(DialogInterface dialog, int which) {
    }

    private void doNothingC(DialogInterface dialog, int which) {
    }

    private void doNothingD(DialogInterface dialog, int which) {
    }

    private void doNothingE(DialogInterface dialog, int which) {
    }

    private void doNothingF(DialogInterface dialog, int which) {
    }

    private void doNothingG(DialogInterface dialog, int which) {
    }

    private void doNothingH(DialogInterface dialog, int which) {
    }

    private void doNothingI(DialogInterface dialog, int which) {
    }
}
