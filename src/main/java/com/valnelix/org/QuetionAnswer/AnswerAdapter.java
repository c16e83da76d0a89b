/*
 * Shows each AnswerData as a numbered question with up to eight radio options, read from a JSON
 * string keyed "1" to "8". A click on an option is handled by the row's holder: it unchecks all
 * eight, checks the clicked one and writes the choice, its correctness and the selected position
 * into the list item. Because rows are recycled, onBindViewHolder rebuilds every row from that
 * item: checked state, option texts and visibility, and then whether the options are enabled. When
 * the activity's isDisplayResult is true, binding also disables the options and shows the image
 * beside the true answer. The items are held by reference, so whoever passed the list sees the
 * clicks.
 */
package com.valnelix.org.QuetionAnswer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.db.CommonTables;
import com.valnelix.org.model.AnswerData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.RecyclerViewHolder> {
    /**
     * Items are mutated in place by clicks and read back on every bind.
     */
    ArrayList<AnswerData> quetionAnswerList;
    /**
     * Read on each bind for isDisplayResult, so a change to that flag appears only on rows bound
     * afterwards.
     */
    QuestionAnswerActivity context;
    CommonTables db;
    ArrayList<RadioButton> radioButtons;
    /**
     * Picks the first enabled state in onBindViewHolder; the later submit check and result display
     * in the same bind override it.
     */
    boolean isEnabled = true;

    /**
     * Opens its own database handle, which the activity closes in onDestroy, and keeps the
     * activity, which later supplies the isDisplayResult flag.
     */
    public AnswerAdapter(ArrayList<AnswerData> data, QuestionAnswerActivity context) {
        this.quetionAnswerList = data;
        this.context = context;
        db = new CommonTables(context);
        db.open();
        radioButtons = new ArrayList<>();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_ans_roew, parent, false);

        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // Nothing is bound while the list is empty.
        if (quetionAnswerList.size() > 0) {
            // Runs first so a recycled holder never keeps another question's check marks.
            // is_selected_position 3 leaves only radiobuttonAns3 checked; 0 leaves none checked.
            setRadioButtonChecked(holder,quetionAnswerList.get(position).getIs_selected_position());

            if (isEnabled) {
                holder.radioButtonGroup.setEnabled(true);
                holder.radiobuttonAns1.setEnabled(true);
                holder.radiobuttonAns2.setEnabled(true);
                holder.radiobuttonAns3.setEnabled(true);
                holder.radiobuttonAns4.setEnabled(true);
                holder.radiobuttonAns5.setEnabled(true);
                holder.radiobuttonAns6.setEnabled(true);
                holder.radiobuttonAns7.setEnabled(true);
                holder.radiobuttonAns8.setEnabled(true);

            } else {
                holder.radioButtonGroup.setEnabled(false);
                holder.radiobuttonAns1.setEnabled(false);
                holder.radiobuttonAns2.setEnabled(false);
                holder.radiobuttonAns3.setEnabled(false);
                holder.radiobuttonAns4.setEnabled(false);
                holder.radiobuttonAns5.setEnabled(false);
                holder.radiobuttonAns6.setEnabled(false);
                holder.radiobuttonAns7.setEnabled(false);
                holder.radiobuttonAns8.setEnabled(false);
            }


            // Numbers are 1-based: position 0 shows "1".
            holder.txtQuestionNo.setText(String.valueOf(position + 1));
            holder.txtQuestion.setText(quetionAnswerList.get(position).getName());
            // Only for answered items, the view's selected state, which is separate from checked,
            // is set on the button matching user_selected and cleared on the other seven. For
            // user_selected 5, only radiobuttonAns5 ends up selected.
            if (quetionAnswerList.get(position).isSelected()) {
                if (quetionAnswerList.get(position).getUser_selected() == 1) {
                    holder.radiobuttonAns1.setSelected(true);

                } else {
                    holder.radiobuttonAns1.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 2) {
                    holder.radiobuttonAns2.setSelected(true);

                } else {
                    holder.radiobuttonAns2.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 3) {
                    holder.radiobuttonAns3.setSelected(true);

                } else {
                    holder.radiobuttonAns3.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 4) {
                    holder.radiobuttonAns4.setSelected(true);

                } else {
                    holder.radiobuttonAns4.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 5) {
                    holder.radiobuttonAns5.setSelected(true);

                } else {
                    holder.radiobuttonAns5.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 6) {
                    holder.radiobuttonAns6.setSelected(true);

                } else {
                    holder.radiobuttonAns6.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 7) {
                    holder.radiobuttonAns7.setSelected(true);

                } else {
                    holder.radiobuttonAns7.setSelected(false);
                }
                if (quetionAnswerList.get(position).getUser_selected() == 8) {
                    holder.radiobuttonAns8.setSelected(true);

                } else {
                    holder.radiobuttonAns8.setSelected(false);
                }
            }
            try {
                // A malformed options string throws here; the exception is logged and binding goes
                // on with the enable and result steps.
                JSONObject jsonObject = new JSONObject(quetionAnswerList.get(position).getOptions());

                // A missing key or a JSON null gives "", which hides the button. Otherwise the
                // button is shown with that text. Example: {"1":"Red","2":null} shows "Red" on
                // button 1 and hides buttons 2 to 8.
                String option1 = jsonObject.has("1") ? (jsonObject.isNull("1") ? "" : jsonObject.getString("1")) : "";
                if (!option1.equals("")) {
                    holder.radiobuttonAns1.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns1.setText(jsonObject.has("1") ? (jsonObject.isNull("1") ? "" : jsonObject.getString("1")) : "");

                } else {
                    holder.radiobuttonAns1.setVisibility(View.GONE);
                }


                // Keys "2" to "8" follow the same rule, so a question with three options shows
                // only the first three buttons.
                String option2 = jsonObject.has("2") ? (jsonObject.isNull("2") ? "" : jsonObject.getString("2")) : "";
                if (!option2.equals("")) {
                    holder.radiobuttonAns2.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns2.setText(jsonObject.has("2") ? (jsonObject.isNull("2") ? "" : jsonObject.getString("2")) : "");
                } else {
                    holder.radiobuttonAns2.setVisibility(View.GONE);
                }


                String option3 = jsonObject.has("3") ? (jsonObject.isNull("3") ? "" : jsonObject.getString("3")) : "";
                if (!option3.equals("")) {
                    holder.radiobuttonAns3.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns3.setText(jsonObject.has("3") ? (jsonObject.isNull("3") ? "" : jsonObject.getString("3")) : "");

                } else {
                    holder.radiobuttonAns3.setVisibility(View.GONE);

                }


                String option4 = jsonObject.has("4") ? (jsonObject.isNull("4") ? "" : jsonObject.getString("4")) : "";
                if (!option4.equals("")) {
                    holder.radiobuttonAns4.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns4.setText(jsonObject.has("4") ? (jsonObject.isNull("4") ? "" : jsonObject.getString("4")) : "");

                } else {
                    holder.radiobuttonAns4.setVisibility(View.GONE);

                }


                String option5 = jsonObject.has("5") ? (jsonObject.isNull("5") ? "" : jsonObject.getString("5")) : "";
                if (!option5.equals("")) {
                    holder.radiobuttonAns5.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns5.setText(jsonObject.has("5") ? (jsonObject.isNull("5") ? "" : jsonObject.getString("5")) : "");

                } else {
                    holder.radiobuttonAns5.setVisibility(View.GONE);

                }

                String option6 = jsonObject.has("6") ? (jsonObject.isNull("6") ? "" : jsonObject.getString("6")) : "";
                if (!option6.equals("")) {
                    holder.radiobuttonAns6.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns6.setText(jsonObject.has("6") ? (jsonObject.isNull("6") ? "" : jsonObject.getString("6")) : "");
                } else {
                    holder.radiobuttonAns6.setVisibility(View.GONE);
                }

                String option7 = jsonObject.has("7") ? (jsonObject.isNull("7") ? "" : jsonObject.getString("7")) : "";
                if (!option7.equals("")) {
                    holder.radiobuttonAns7.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns7.setText(jsonObject.has("7") ? (jsonObject.isNull("7") ? "" : jsonObject.getString("7")) : "");
                } else {
                    holder.radiobuttonAns7.setVisibility(View.GONE);
                }


                // Key "8" is the last one read; any higher keys in the JSON have no button and are
                // ignored.
                String option8 = jsonObject.has("8") ? (jsonObject.isNull("8") ? "" : jsonObject.getString("8")) : "";
                if (!option8.equals("")) {
                    holder.radiobuttonAns8.setVisibility(View.VISIBLE);
                    holder.radiobuttonAns8.setText(jsonObject.has("8") ? (jsonObject.isNull("8") ? "" : jsonObject.getString("8")) : "");

                } else {
                    holder.radiobuttonAns8.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A submitted item with a choice is locked, and every other item is unlocked, whatever
            // isEnabled set above. Example: is_submit 1 with position 2 disables the row, while
            // is_submit 1 with position 0 enables it. A click resets is_submit to 0, so a row
            // changed since submission binds enabled.
            if (quetionAnswerList.get(position).getIs_submit() == 1 && quetionAnswerList.get(position).getIs_selected_position() > 0) {
                enableRemainingQuetion(holder, false);
            }else{
                enableRemainingQuetion(holder, true);
            }
            // Runs last, so its disabling wins over the two earlier enable steps.
            if (context.isDisplayResult) {
                displayResult(holder, position);
            }
        }


    }

    /**
     * Disables all options and shows only the image beside the correct option.
     */
    private void displayResult(RecyclerViewHolder holder, int pos) {
        holder.radioButtonGroup.setEnabled(false);
        holder.radiobuttonAns1.setEnabled(false);
        holder.radiobuttonAns2.setEnabled(false);
        holder.radiobuttonAns3.setEnabled(false);
        holder.radiobuttonAns4.setEnabled(false);
        holder.radiobuttonAns5.setEnabled(false);
        holder.radiobuttonAns6.setEnabled(false);
        holder.radiobuttonAns7.setEnabled(false);
        holder.radiobuttonAns8.setEnabled(false);
        int trueAns = quetionAnswerList.get(pos).getTrue_ans();
        // setImageVisibility runs only inside a matching case. A true_ans outside 1 to 8 therefore
        // leaves every image as this holder last showed it. Example: true_ans 4 hides all eight
        // images and then shows imgAns4.
        switch (trueAns) {
            case 1:
                setImageVisibility(holder);
                holder.imgAns1.setVisibility(View.VISIBLE);
                break;
            case 2:
                setImageVisibility(holder);
                holder.imgAns2.setVisibility(View.VISIBLE);
                break;
            case 3:
                setImageVisibility(holder);
                holder.imgAns3.setVisibility(View.VISIBLE);
                break;
            case 4:
                setImageVisibility(holder);
                holder.imgAns4.setVisibility(View.VISIBLE);
                break;
            case 5:
                setImageVisibility(holder);
                holder.imgAns5.setVisibility(View.VISIBLE);
                break;
            case 6:
                setImageVisibility(holder);
                holder.imgAns6.setVisibility(View.VISIBLE);
                break;
            case 7:
                setImageVisibility(holder);
                holder.imgAns7.setVisibility(View.VISIBLE);
                break;
            case 8:
                setImageVisibility(holder);
                holder.imgAns8.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Sets the group and all eight buttons to the same enabled state.
     */
    private void enableRemainingQuetion(RecyclerViewHolder holder, boolean enabled) {
            holder.radioButtonGroup.setEnabled(enabled);
            holder.radiobuttonAns1.setEnabled(enabled);
            holder.radiobuttonAns2.setEnabled(enabled);
            holder.radiobuttonAns3.setEnabled(enabled);
            holder.radiobuttonAns4.setEnabled(enabled);
            holder.radiobuttonAns5.setEnabled(enabled);
            holder.radiobuttonAns6.setEnabled(enabled);
            holder.radiobuttonAns7.setEnabled(enabled);
            holder.radiobuttonAns8.setEnabled(enabled);
        }



    /**
     * Hides all eight images so that displayResult can then reveal exactly one.
     */
    private void setImageVisibility(RecyclerViewHolder holder) {
        holder.imgAns1.setVisibility(View.GONE);
        holder.imgAns2.setVisibility(View.GONE);
        holder.imgAns3.setVisibility(View.GONE);
        holder.imgAns4.setVisibility(View.GONE);
        holder.imgAns5.setVisibility(View.GONE);
        holder.imgAns6.setVisibility(View.GONE);
        holder.imgAns7.setVisibility(View.GONE);
        holder.imgAns8.setVisibility(View.GONE);
    }

    /**
     * Clears all eight buttons and then checks the one numbered pos. Any pos outside 1 to 8 leaves
     * them all unchecked.
     */
    private void setRadioButtonChecked(RecyclerViewHolder holder, int pos) {
        holder.radiobuttonAns1.setChecked(false);
        holder.radiobuttonAns2.setChecked(false);
        holder.radiobuttonAns3.setChecked(false);
        holder.radiobuttonAns4.setChecked(false);
        holder.radiobuttonAns5.setChecked(false);
        holder.radiobuttonAns6.setChecked(false);
        holder.radiobuttonAns7.setChecked(false);
        holder.radiobuttonAns8.setChecked(false);
        switch (pos) {
            case 1:
                holder.radiobuttonAns1.setChecked(true);
                break;
            case 2:
                holder.radiobuttonAns2.setChecked(true);
                break;
            case 3:
                holder.radiobuttonAns3.setChecked(true);
                break;
            case 4:
                holder.radiobuttonAns4.setChecked(true);
                break;
            case 5:
                holder.radiobuttonAns5.setChecked(true);
                break;
            case 6:
                holder.radiobuttonAns6.setChecked(true);
                break;
            case 7:
                holder.radiobuttonAns7.setChecked(true);
                break;
            case 8:
                holder.radiobuttonAns8.setChecked(true);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The list size bounds the positions passed to onBindViewHolder to 0 through size minus
        // one.
        return quetionAnswerList.size();
    }

    /**
     * Caches the row's views and acts as the click listener for its eight option buttons.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView txtQuestionNo;
        TextView txtQuestion;
        RadioButton radiobuttonAns1;
        RadioButton radiobuttonAns2;
        RadioButton radiobuttonAns3;
        RadioButton radiobuttonAns4;
        RadioButton radiobuttonAns5;
        RadioButton radiobuttonAns6;
        RadioButton radiobuttonAns7;
        RadioButton radiobuttonAns8;
        private RadioGroup radioButtonGroup;
        private ImageView imgAns1, imgAns2, imgAns3, imgAns4, imgAns5, imgAns6, imgAns7, imgAns8;


        public RecyclerViewHolder(View itemView) {
            super(itemView);


            txtQuestionNo = (TextView) itemView.findViewById(R.id.txtQuestionNo);
            txtQuestion = (TextView) itemView.findViewById(R.id.txtQuestion);
            radiobuttonAns1 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns1);
            radiobuttonAns2 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns2);
            radiobuttonAns3 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns3);
            radiobuttonAns4 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns4);
            radiobuttonAns5 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns5);
            radiobuttonAns6 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns6);
            radiobuttonAns7 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns7);
            radiobuttonAns8 = (RadioButton) itemView.findViewById(R.id.radiobuttonAns8);
            radioButtonGroup = (RadioGroup) itemView.findViewById(R.id.radioButtonGroup);
            imgAns1 = (ImageView) itemView.findViewById(R.id.imgAns1);
            imgAns2 = (ImageView) itemView.findViewById(R.id.imgAns2);
            imgAns3 = (ImageView) itemView.findViewById(R.id.imgAns3);
            imgAns4 = (ImageView) itemView.findViewById(R.id.imgAns4);
            imgAns5 = (ImageView) itemView.findViewById(R.id.imgAns5);
            imgAns6 = (ImageView) itemView.findViewById(R.id.imgAns6);
            imgAns7 = (ImageView) itemView.findViewById(R.id.imgAns7);
            imgAns8 = (ImageView) itemView.findViewById(R.id.imgAns8);


            radiobuttonAns1.setOnClickListener(this);
            radiobuttonAns2.setOnClickListener(this);
            radiobuttonAns3.setOnClickListener(this);
            radiobuttonAns4.setOnClickListener(this);
            radiobuttonAns5.setOnClickListener(this);
            radiobuttonAns6.setOnClickListener(this);
            radiobuttonAns7.setOnClickListener(this);
            radiobuttonAns8.setOnClickListener(this);
        }

        /**
         * Writes the choice into the item at the holder's current layout position. is_right
         * becomes 1 only when the choice equals getTrue_ans: with true_ans 3, clicking 2 gives 0
         * and clicking 3 gives 1. is_submit is reset to 0, which the submit check in
         * onBindViewHolder reads as not yet submitted.
         */
        private void updateAnswer(int user_selected_ans, int pos) {
            quetionAnswerList.get(getLayoutPosition()).setUser_selected(user_selected_ans);
            quetionAnswerList.get(getLayoutPosition()).setIsSelected(true);
            if (quetionAnswerList.get(getLayoutPosition()).getTrue_ans() == user_selected_ans) {

                quetionAnswerList.get(getLayoutPosition()).setIs_right(1);
            } else {

                quetionAnswerList.get(getLayoutPosition()).setIs_right(0);
            }
            quetionAnswerList.get(getLayoutPosition()).setIs_submit(0);
        }

        @Override
        public void onClick(View v) {
            // Each case unchecks all eight, checks the clicked button and updates the item. It
            // also stores the same number as is_selected_position, which setRadioButtonChecked
            // uses to restore the check when the row is bound again.
            switch (v.getId()) {
                case R.id.radiobuttonAns1:
                    setRadioButtonUncheked();
                    radiobuttonAns1.setChecked(true);
                    updateAnswer(1, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(1);
                    break;
                case R.id.radiobuttonAns2:
                    setRadioButtonUncheked();
                    radiobuttonAns2.setChecked(true);
                    updateAnswer(2, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(2);

                    break;
                case R.id.radiobuttonAns3:
                    setRadioButtonUncheked();
                    radiobuttonAns3.setChecked(true);
                    updateAnswer(3, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(3);
                    break;
                case R.id.radiobuttonAns4:
                    setRadioButtonUncheked();
                    radiobuttonAns4.setChecked(true);
                    updateAnswer(4, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(4);
                    break;
                case R.id.radiobuttonAns5:
                    setRadioButtonUncheked();
                    radiobuttonAns5.setChecked(true);
                    updateAnswer(5, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(5);

                    break;
                case R.id.radiobuttonAns6:
                    setRadioButtonUncheked();
                    radiobuttonAns6.setChecked(true);
                    updateAnswer(6, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(6);
                    break;
                case R.id.radiobuttonAns7:
                    setRadioButtonUncheked();
                    radiobuttonAns7.setChecked(true);
                    updateAnswer(7, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(7);
                    break;
                case R.id.radiobuttonAns8:
                    setRadioButtonUncheked();
                    radiobuttonAns8.setChecked(true);
                    updateAnswer(8, getLayoutPosition());
                    quetionAnswerList.get(getLayoutPosition()).setIs_selected_position(8);
                    break;
            }

        }

        /**
         * Leaves no option checked, so that the caller can check exactly one.
         */
        private void setRadioButtonUncheked() {
            radiobuttonAns1.setChecked(false);
            radiobuttonAns2.setChecked(false);
            radiobuttonAns3.setChecked(false);
            radiobuttonAns4.setChecked(false);
            radiobuttonAns5.setChecked(false);
            radiobuttonAns6.setChecked(false);
            radiobuttonAns7.setChecked(false);
            radiobuttonAns8.setChecked(false);
        }
    }
}
