package app.section;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

/**
 * A {@link ViewModel} holding the section number of a {@link SectionFragment}.
 */
public class SectionViewModel extends ViewModel {

    /**
     * Observable section number.
     */
    public MutableLiveData<Integer> sectionNumber = new MutableLiveData<>();

    public SectionViewModel() {
        //The mapped label is not kept
        Transformations.map(sectionNumber,
                input -> "Hello world from section: " + input);
    }

    /**
     * Updates the {@link SectionViewModel#sectionNumber} value.
     *
     * @param index new page index
     */
    public void setSectionNumber(int index) {
        sectionNumber.setValue(index);
    }
}
