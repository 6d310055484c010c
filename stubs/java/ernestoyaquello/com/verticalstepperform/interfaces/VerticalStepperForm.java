// Stand-in for vertical-stepper-form's callback interface (ernestoyaquello.com.verticalstepperform).
package ernestoyaquello.com.verticalstepperform.interfaces;

import android.view.View;

public interface VerticalStepperForm {
    View createStepContentView(int stepNumber);

    void onStepOpening(int stepNumber);

    void sendData();
}
