/*
 * Shows one tab page of location types as a checkbox list, using the entries of
 * AppConfig.loactionTypeList at this page's section index. Checked state is kept not in the rows
 * but in the shared AppConfig.locationTypeQueue of ids. Each row reads the queue to decide its
 * checkbox state, and toggling a checkbox adds or removes that entry's id. Every page, and the
 * activity that saves the queue, works on that same list.
 */
package com.lordelor.lordelor.loaction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.module.LocationInformation;

public class LocationTypeContentFragment extends Fragment {
    protected static final String ARG_SECTION_NUMBER = "lactiontype_tab_section_number";

    /**
     * The section number is kept in the arguments bundle, which the adapter reads on every
     * getCount and getView call.
     */
    public static LocationTypeContentFragment newInstance(int sectionNumber) {
        LocationTypeContentFragment fragment = new LocationTypeContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_main, container, false);

        // The list is built in code and appended to the inflated root, filling the space below
        // anything the layout already holds.
        ListView listView=new ListView(getActivity());
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        rootView.addView(listView);

        LocationTypeAdapter adapter=new LocationTypeAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        adapter.notifyDataSetChanged();

        return rootView;
    }

    class LocationTypeHolder{
        TextView textView;
        CheckBox checkBox;
    }

    class LocationTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the size of the list at this page's section index.
            return AppConfig.loactionTypeList[getArguments().getInt(ARG_SECTION_NUMBER)].size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; getView reads AppConfig directly by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their holder from the view tag, so findViewById runs only when a
            // row is first inflated.
            LocationTypeHolder holder=null;
            if (convertView==null){
                holder=new LocationTypeHolder();
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_location_type,parent,false);
                holder.textView=(TextView)convertView.findViewById(R.id.text_location_type);
                holder.checkBox=(CheckBox)convertView.findViewById(R.id.check_loaction_type);
                convertView.setTag(holder);
            }else
                holder=(LocationTypeHolder)convertView.getTag();

            final LocationInformation infomation= AppConfig.loactionTypeList[getArguments().getInt(ARG_SECTION_NUMBER)].get(position);

            holder.textView.setText(infomation.name);

            // Linear scan of the queue: the row is checked when its id is already present.
            boolean check=false;
            for (int i=0;i<AppConfig.locationTypeQueue.size();i++){
                if (infomation.id==AppConfig.locationTypeQueue.get(i)){
                    check=true;
                    break;
                }
            }

            final LocationTypeHolder finalHolder = holder;
            // Tapping anywhere on the row flips the checkbox, which in turn runs the change
            // listener below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
                }
            });

            // A fresh listener is installed before setChecked(check), so on a recycled row the
            // change fires for this entry, not the old one. That change is a no-op: if check is
            // true the id is already present and the add is skipped, and if false the id is absent
            // and nothing is removed.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The duplicate check keeps each id in the queue at most once.
                    if (isChecked){
                        for (int i=0; i< AppConfig.locationTypeQueue.size(); i++)
                            if (infomation.id==AppConfig.locationTypeQueue.get(i)){
                                return;
                            }
                        //Check List
                        AppConfig.locationTypeQueue.add(infomation.id);
                    }else{
                        // Removes the first matching id and stops; with the guard above there is
                        // only one.
                        for (int i=0; i< AppConfig.locationTypeQueue.size(); i++){
                            if (infomation.id==AppConfig.locationTypeQueue.get(i)){
                                AppConfig.locationTypeQueue.remove(i);
                                return;
                            }
                        }

                    }

                }
            });

            // Set last so that the listener already belongs to this entry when the state is
            // applied.
            holder.checkBox.setChecked(check);

            return convertView;
        }

    }
}
