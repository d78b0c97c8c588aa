/*
 * Builds the two parts of a money-back statement from string resources. It substitutes the user's
 * number into the first part and the whole amount into the second, then renders both as HTML.
 * `setData` and `onCreateView` each call `showData`, which acts only once both the number and the
 * views exist, so either call order fills the text.
 */
package ru.solvanor.beeline_wallet.tabfragments.history;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.solvanor.beeline_wallet.R;

public class HistoryInfoStatementFragment extends Fragment {

    private TextView statementPart1;
    private TextView statementPart3;
    private String myNumber;
    /**
     * Shown as a whole number via an `int` cast, which truncates: 250.99 appears as "250".
     */
    private double amount;

    public HistoryInfoStatementFragment() {
    }

    private void initUI(View view) {
        statementPart1 = view.findViewById(R.id.moneyback_statement_part_1);
        statementPart3 = view.findViewById(R.id.moneyback_statement_part_3);
    }

    private void showData() {
        // `statementPart1` serves as the sign that `initUI` has run. Before that, or while no
        // number is set, nothing is written.
        if (myNumber != null && statementPart1 != null) {
            String statement1 = getString(R.string.moneyback_statement_content_1);
            statement1 = statement1.replace("<my_number>", myNumber);

            String statement3 = getString(R.string.moneyback_statement_content_3);
            statement3 = statement3.replace("<amount>", String.valueOf((int) amount));

            // Android N and later use the `Html.fromHtml` overload that takes mode flags. Older
            // versions fall back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                statementPart1.setText(Html.fromHtml(statement1, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
                statementPart3.setText(Html.fromHtml(statement3, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                statementPart1.setText(Html.fromHtml(statement1));
                statementPart3.setText(Html.fromHtml(statement3));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moneyback_statement, container, false);

        initUI(view);
        showData();

        return view;
    }

    /**
     * Safe to call before or after the view exists. When the views are not yet bound, `showData`
     * defers and `onCreateView` renders the stored values.
     */
    public void setData(String myNumber, double amount) {
        this.myNumber = myNumber;
        this.amount = amount;
        showData();
    }
}
