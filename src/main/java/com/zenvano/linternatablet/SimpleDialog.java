package com.zenvano.linternatablet;

import androidx.appcompat.app.AppCompatDialogFragment;

/** A dialog of the main screen; MainActivity only declares a field of it. */
public class SimpleDialog extends AppCompatDialogFragment {
}
