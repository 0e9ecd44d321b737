package unnamed;

public class TimeUtil {

    /**
     * Works in whole seconds: 90500 ms of 181000 ms gives 90/181, which is 49. A total under 1000
     * ms yields 0 or Integer.MAX_VALUE.
     */
    public int percentage(long songCurrentDuration, long songTotalDuration){
        Double percentage =0.0;

        long currentSeconds = (int) (songCurrentDuration/1000);
        long totalSeconds = (int) (songTotalDuration/1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Example: progress 50 of 181000 ms gives 90 s, returned as 90000 ms, with sub-second parts
     * dropped.
     */
    public int scaleToDuration(int progress, int songTotalDuration){
        int currentDuration;
        int totalDuration;

        totalDuration = songTotalDuration/1000;
        // calculating the current progress duration according to total song duration
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current progress duration
        return currentDuration * 1000;
    }

    /**
     * Output is [h:]m:ss; minutes are padded to two digits after hours, so 3725000 ms gives
     * "1:02:05".
     */
    public String formatDuration(long milliseconds){
        int hours = (int) (milliseconds / (1000*60*60));
        int minutes = (int) (milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        String format = "";
        // Add hours if there
        if(hours > 0){
            format += hours + (minutes < 10 ? ":0" : ":");
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            format +=  minutes + ":0" + seconds + "";
        }else{
            format +=  minutes + ":" + seconds + "";
        }

        return format;
    }
}
