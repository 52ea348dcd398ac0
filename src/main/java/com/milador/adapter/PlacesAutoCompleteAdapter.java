/*
 * Supplies place-name suggestions to an auto-complete text field by querying the Google Places
 * autocomplete web service. The framework's Filter calls performFiltering off the UI thread, and
 * that runs autocomplete to fetch and parse predictions. The result is a display list plus pending
 * title, description and place-id lists. publishResults then swaps all four into the adapter's
 * fields on the UI thread, so position n in every getter describes the same prediction. Each
 * search is centred on the pickup coordinates stored in the session.
 */
package com.milador.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable
{
    private static final String TAG = "PlacesAutoCompleteAdapter";
    /**
     * Display strings for the dropdown, each a title line followed by the full description; null
     * until a result is first published, which getCount reports as zero.
     */
    private ArrayList<String> resultDataList;

    private Context context;
    private Constant objConstant;
    private Utils objUtils;
    private SessionManager objSessionManager;

    /**
     * Base URL; its host part can be replaced at request time through the milador.google.url
     * system property.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    /**
     * Lists read by the getters; publishResults replaces them as a group and they are not modified
     * in place.
     */
    private ArrayList<String> titleList = null, descriptionList = null, placeIdsDataList;
    // Built on the filter thread and handed to the UI thread through FilterResults.
    private ArrayList<String> pendingTitleList, pendingDescriptionList, pendingPlaceIdsDataList;

    /**
     * The resource id goes to ArrayAdapter for row rendering; the session manager supplies the
     * pickup coordinates used to bias every search.
     */
    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        this.context = context;
        objConstant = new Constant();
        objUtils = new Utils(context);
        objSessionManager = new SessionManager(context);
    }

    /**
     * Returns the number of results received in the last autocomplete query
     */
    @Override
    public int getCount()
    {
        return resultDataList == null ? 0 : resultDataList.size();
    }

    /**
     * Returns an item from the last result queried in the autocomplete
     */
    @Override
    public String getItem(int position)
    {
        // An out-of-range position, or a null list before any result is published, is caught and
        // yields an empty string instead of an exception.
        try
        {
            return resultDataList.get(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the formatted address at the specified index for the last search.
     */
    public String getAddress(int position)
    {
        // Same string as getItem but without the guard, so a bad position or a null list throws.
        return resultDataList.get(position);
    }

    /**
     * The title is the text before the first comma of the description, as built in autocomplete.
     */
    public String getTitle(int position)
    {
        return titleList.get(position);
    }

    public String getDescription(int position)
    {
        return descriptionList.get(position);
    }

    public String getPlaceId(int position)
    {
        return placeIdsDataList.get(position);
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     */
    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call and keeps no state of its own; its results land in
        // the adapter's fields.
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count zero, so publishResults keeps the
                // old lists and invalidates the view.
                if (constraint != null)
                {
                    // Retrieve the autocomplete results.
                    ArrayList<String> list = autocomplete(constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = new Object[] { list, pendingTitleList, pendingDescriptionList, pendingPlaceIdsDataList };
                    // count decides between notifyDataSetChanged and notifyDataSetInvalidated
                    // below; a failed request yields a null list and so a count of zero.
                    filterResults.count = list == null ? 0 : list.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults)
            {
                // The four lists are unpacked together so the display list and the per-position
                // getters always come from the same query.
                if (filterResults != null && filterResults.values != null)
                {
                    Object[] lists = (Object[]) filterResults.values;
                    resultDataList = (ArrayList<String>) lists[0];
                    titleList = (ArrayList<String>) lists[1];
                    descriptionList = (ArrayList<String>) lists[2];
                    placeIdsDataList = (ArrayList<String>) lists[3];
                }
                // Zero results invalidates the data set; one or more results refreshes it.
                if (filterResults != null && filterResults.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
        return filter;
    }


    /**
     * Runs on the filter thread. Builds the request URL, reads the whole response body into
     * jsonResults, then parses its predictions array and, as a side effect, replaces the three
     * pending lists. Returns null on a malformed URL or any I/O error, and also when parsing fails
     * before the result list is created.
     */
    private ArrayList<String> autocomplete(String input)
    {
        ArrayList<String> arrayListOfResult = null;
        HttpURLConnection httpURLConnection = null;
        StringBuilder jsonResults = new StringBuilder();
        try
        {
            // location is sent as "lat,lng" from the stored pickup coordinates, together with a
            // resource-defined radius and rankby=distance.
            String location = objSessionManager.getStringDetail(objConstant.KEY_PICKUP_LAT) + "," + objSessionManager.getStringDetail(objConstant.KEY_PICKUP_LNG);
            // The default host in PLACES_API_BASE is swapped for the system property's value when
            // it is set, and left unchanged otherwise.
            StringBuilder stringBuilder = new StringBuilder(PLACES_API_BASE.replace("https://maps.googleapis.com", System.getProperty("milador.google.url", "https://maps.googleapis.com")) + TYPE_AUTOCOMPLETE + OUT_JSON);
            stringBuilder.append("?sensor=false&key=" + getContext().getString(R.string.API_KEY));
            // input is URL-encoded as UTF-8 so spaces and symbols survive in the query string; the
            // key comes from string resources.
            stringBuilder.append("&input=" + URLEncoder.encode(input, "utf8"));
            stringBuilder.append("&location=" + location);
            stringBuilder.append("&radius=" + context.getResources().getInteger(R.integer.place_api_radius));
            stringBuilder.append("&rankby=distance");

            URL url = new URL(stringBuilder.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per pass until end of stream, appending only the count
            // actually read so a short final chunk adds no stale characters.
            while ((read = inputStreamReader.read(buff)) != -1)
                jsonResults.append(buff, 0, read);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            // Disconnecting in finally releases the connection both on success and on the early
            // null returns.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        try
        {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A response without a predictions array throws JSONException, which is logged below
            // and leaves the result null.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            arrayListOfResult = new ArrayList<String>(predsJsonArray.length());
            pendingTitleList = new ArrayList<String>(predsJsonArray.length());
            pendingDescriptionList = new ArrayList<String>(predsJsonArray.length());
            pendingPlaceIdsDataList = new ArrayList<String>(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                // Example: the description "Main Street, Springfield, USA" gives the title "Main
                // Street", and the display entry becomes "Main Street", a line separator, then the
                // full description.
                String[] strings = predsJsonArray.getJSONObject(i).getString("description").split(",");
                arrayListOfResult.add(strings[0] + System.getProperty("line.separator") + predsJsonArray.getJSONObject(i).getString("description"));
                pendingTitleList.add(strings[0]);
                pendingDescriptionList.add(predsJsonArray.getJSONObject(i).getString("description"));
                pendingPlaceIdsDataList.add(predsJsonArray.getJSONObject(i).getString("place_id"));
            }
        }
        catch (JSONException e)
        {
            // If parsing fails partway through the loop, the entries added so far are returned.
            e.printStackTrace();
        }
        return arrayListOfResult;
    }
}
