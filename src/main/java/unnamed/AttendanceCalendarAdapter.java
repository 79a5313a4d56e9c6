/*
 * Builds the cells of a month sign-in calendar for a grid-style AdapterView. The constructor puts
 * invisible placeholder cells first, so the first day of the month lands under its weekday column,
 * and then appends the month's day entries. getView styles each cell in one of these ways:
 * placeholder, today, an earlier day or a later day, each split further by whether is_sign is "0".
 * Unsigned today and unsigned earlier days get a click listener. It passes the day's index within
 * the month and its date string to the DaySelectListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserAttendanceActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceCalendarAdapter extends BaseAdapter {
  private Context context;
  private UserAttendanceActivity.DaySelectListener listener;

  /**
   * Holds firstWeekdayOffset placeholders first and then the calendar entries in their given
   * order, so position p maps to month entry p - firstWeekdayOffset.
   */
  private List<SignDay> days;
  /**
   * Parsed from the weekday of the first entry; for example "3" yields three blank leading cells.
   * attendanceCalendars must be non-empty, or get(0) throws.
   */
  private int firstWeekdayOffset;

  /**
   * Day of month parsed from the month string's text after its first eight characters. Day cells
   * are compared with it by number only.
   */
  private int today;

  public AttendanceCalendarAdapter(Context context, SignCalendar calendar, UserAttendanceActivity.DaySelectListener listener) {
    this.context = context;
    this.listener = listener;
    this.days = new ArrayList<SignDay>();
    this.firstWeekdayOffset = Integer.parseInt(calendar.attendanceCalendars.get(0).weekday);
    // The text from index 8 on must parse as an integer, or the constructor throws
    // NumberFormatException.
    today = Integer.parseInt(calendar.month.substring(8));
    // placeholder cells before the first weekday of the month
    for (int i = 0; i < firstWeekdayOffset; i++) {
      SignDay day = new SignDay();
      // Placeholders carry only visiable = false, and getView never reads their date, is_sign or
      // is_gift.
      day.visiable = false;
      days.add(day);
    }
    days.addAll(calendar.attendanceCalendars);
  }

  @Override
  public int getCount() {
    return days.size();
  }

  @Override
  public Object getItem(int position) {
    return days.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup container) {
    CalendarDayHolder holder;
    // Rows are recycled, so the branches below must set every property that any other branch
    // changes.
    if (view == null) {
      holder = new CalendarDayHolder();
      // Inflated with a null parent, so any layout params on the item's root element are not
      // applied.
      view = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
      holder.dateView = (TextView) view.findViewById(R.id.tv_attendance_date);
      holder.statusButton = (TextView) view.findViewById(R.id.bt_attendance_status);
      holder.layout = (RelativeLayout) view.findViewById(R.id.content);
      holder.giftIcon = (ImageView) view.findViewById(R.id.registation_gif_tip);
      view.setTag(holder);
    } else {
      holder = (CalendarDayHolder) view.getTag();
    }

    if (days.get(position).visiable) {

      // The day number comes from the date text after index 8, the same way today is derived, so
      // the two values can be compared.
      int intDate = Integer.parseInt(days.get(position).date.substring(8));
      holder.dateView.setText("" + intDate);
      if (intDate == today) {
        holder.statusButton.setTextColor(context.getResources().getColor(R.color._ed5664));
        // is_sign "0" marks an unsigned day; a null is_sign would throw here.
        if (days.get(position).is_sign.equals("0")) {
          holder.dateView.setBackgroundResource(R.drawable.bg_now_sign_);
          holder.dateView.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.statusButton.setText(R.string.attendance);
          holder.statusButton.setBackgroundResource(android.R.color.transparent);
          holder.statusButton.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.layout.setEnabled(true);
          holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Reports the index within the month; with an offset of 3, position 5 reports index
              // 2.
              listener.onDaySelected(position - firstWeekdayOffset, days.get(position).date);
            }
          });

        } else {
          holder.dateView.setBackgroundResource(R.drawable.bg_had_sign_);
          holder.dateView.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.statusButton.setText(context.getResources().getString(R.string.al_attendance));
          holder.statusButton.setBackgroundResource(android.R.color.transparent);
          holder.statusButton.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.layout.setEnabled(false);
        }

      } else {
        int paramDate = Integer.parseInt(days.get(position).date.substring(8));
        if (days.get(position).is_sign.equals("0")) {
          // Clears any background left by a recycled cell before the past-day case possibly sets
          // one.
          holder.dateView.setBackgroundResource(android.R.color.transparent);
          // An unsigned earlier day is offered as retroactive and stays clickable.
          if (paramDate < today) {
            holder.dateView.setBackgroundResource(R.drawable.bg_lost_sign_);
            holder.dateView.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusButton.setText(R.string.retroactive);
            holder.statusButton.setTextColor(context.getResources().getColor(R.color._a3afb8));
            holder.statusButton.setBackgroundResource(android.R.color.transparent);
            holder.layout.setEnabled(true);
            holder.layout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                listener.onDaySelected(position - firstWeekdayOffset, days.get(position).date);
              }
            });
          } else {
            // Unsigned later days get grey text, no status label and a disabled layout.
            holder.dateView.setTextColor(context.getResources().getColor(R.color._a3afb8));
            holder.layout.setEnabled(false);
            holder.statusButton.setBackgroundResource(android.R.color.transparent);
            holder.statusButton.setText("");
            holder.layout.setBackgroundResource(android.R.color.transparent);
          }
        } else {
          // A signed day other than today is shown as already signed and cannot be clicked.
          holder.dateView.setBackgroundResource(R.drawable.bg_had_sign_);
          holder.dateView.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.layout.setEnabled(false);
          holder.statusButton.setBackgroundResource(android.R.color.transparent);
          holder.statusButton.setText(context.getResources().getString(R.string.al_attendance));
          holder.statusButton.setTextColor(context.getResources().getColor(R.color.color_title_text));
          holder.layout.setBackgroundResource(android.R.color.transparent);
        }
      }
      // is_gift "1" shows the gift marker; any other value hides it, so a recycled cell doesn't
      // keep the icon.
      if (days.get(position).is_gift.equals("1")) {
        holder.giftIcon.setVisibility(View.VISIBLE);
      } else {
        holder.giftIcon.setVisibility(View.GONE);
      }
    } else {
      // Placeholder cells blank out text, icon and backgrounds left over from a recycled day cell.
      holder.giftIcon.setVisibility(View.GONE);
      holder.dateView.setBackgroundResource(android.R.color.transparent);
      holder.dateView.setText("");
      holder.dateView.setBackgroundResource(android.R.color.transparent);
      holder.statusButton.setText("");
      holder.statusButton.setBackgroundResource(android.R.color.transparent);
      holder.layout.setBackgroundResource(android.R.color.transparent);
    }

    return view;
  }

  /**
   * Caches the child views found at inflation, kept in the row's tag so recycled rows skip
   * findViewById.
   */
  class CalendarDayHolder {
    RelativeLayout layout;
    TextView dateView;
    TextView statusButton;
    ImageView giftIcon;

    private CalendarDayHolder() {}
  }

}
