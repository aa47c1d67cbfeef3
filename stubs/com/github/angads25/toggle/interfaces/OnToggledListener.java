// Stand-in for this build: com.github.angads25.toggle.interfaces.OnToggledListener (toggle), not
// served here.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
