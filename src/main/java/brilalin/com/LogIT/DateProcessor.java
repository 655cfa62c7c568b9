package brilalin.com.LogIT;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Converts timestamps to day offsets and 15 minute periods for the log grid.
 */
public class DateProcessor {
	//to calculate the number of days between the date object and now.
    public static int calculateDayFromLong(long val)
    {
          GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
          cal.setTimeInMillis(val);

          GregorianCalendar calNow = (GregorianCalendar) GregorianCalendar.getInstance();
          
          // Returns -1 for zero, negative or future timestamps.
          if (((calNow.getTimeInMillis()) >= val) && (val > 0)) //The case where now is not before the datetime and the datetime is valid.
          {
        	  int day1 = cal.get(GregorianCalendar.DAY_OF_YEAR);
        	  int day2 = calNow.get(GregorianCalendar.DAY_OF_YEAR);
                          
              // Only one year boundary is handled; dates two or more years back give too small a
              // count.
              if(cal.get(GregorianCalendar.YEAR) < calNow.get(GregorianCalendar.YEAR))
              {
                  // day2 is day of the current year, so add the length of the earlier year.
                  boolean leapYear = cal.get(GregorianCalendar.YEAR)%4 == 0 &&
                                     (cal.get(GregorianCalendar.YEAR)%100 != 0 ||
                                     cal.get(GregorianCalendar.YEAR)%400 == 0);
              if (leapYear)
                 day2+=366; //leap year
             else day2+=365; //not a leap year
          }
          return day2 - day1;
          }
          return -1;
      } 
     //to caculate the period of the day that the current trucklog record represents
     public static int calculatePeriodFromLong(long val)
     {
   	  GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
         cal.setTimeInMillis(val);
         int hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
         // Example: 13:47 gives 13 * 4 + 47 / 15 = 52 + 3 = 55.
         hour *= 4;                             // each hour has 4 fifteen minute time periods.   
         int mins =  cal.get(GregorianCalendar.MINUTE);
         mins =mins/15;                  // convert and truncate to a value of zero, 1, 2, or 3.
         int period = hour + mins;       //get unique number for each time period. Value between 0 and 95.
         return period;
     }
     /**
      * Returns local midnight of the day that many days before today, plus period * 15 minutes;
      * period 95 gives 23:45.
      */
     public static long calculateLongFromPeriod(int day, int period)
     {
   	  Calendar cal = GregorianCalendar.getInstance();
         cal.add(Calendar.DAY_OF_YEAR, (day * -1));  //reset new date to day of interest.
         cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);  //set date to midnight
         cal.set(Calendar.MILLISECOND, 0);
          long millies = cal.getTimeInMillis();
         // Fits in int for periods up to 95 (at most 85500000 ms) before widening to long.
         millies+=period*15*60*1000;  // set to correct period.
         return millies;
     }
}
