// Stand-in for the material showcase library's ShowCaseFinishListener: told when a hint, or a
// whole MaterialShowcaseSequence, is over. isSkipped is true when the user closed it by touching
// the overlay instead of its dismiss word.
package uk.co.deanwild.materialshowcaseview;

public interface ShowCaseFinishListener {

    void onShowcaseFinished(boolean isSkipped, String SequenceID);
}
