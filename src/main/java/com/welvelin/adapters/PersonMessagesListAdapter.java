/*
 * Shows a chat between the current user and one other person, one message per row from
 * adapter_message. Each row holds a left and a right layout. A message whose sender id equals the
 * current user's id goes on the right, and any other message goes on the left. Name, text and
 * avatar come from the matching Person given at construction.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.Message;
import com.welvelin.models.Person;

import java.util.ArrayList;

public class PersonMessagesListAdapter extends ArrayAdapter<Message> {

    Context context;

    Person currentUser;
    Person otherPerson;

    public PersonMessagesListAdapter(Context context, int textViewResourceId, ArrayList<Message> objects, Person currentUser, Person otherPerson) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.currentUser = currentUser;
        this.otherPerson = otherPerson;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_message, viewGroup, false);
        }

        AQuery aq = new AQuery(convertView);

        Message message = getItem(position);
        try {
            // The sender is compared with equals against the current user's id. A null message id
            // throws, and the catch below prints it.
            boolean isCurrentUser = message.getUserId().equals(currentUser.getId());

            // Both sides get an explicit visibility every time, because a recycled row may have
            // shown the other side.
            convertView.findViewById(R.id.leftLayout).setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.rightLayout).setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
            // The R or L ids pick views inside the visible side, so only that side's avatar, name
            // and text are written.
            ImageView imgAvatar = (ImageView)convertView.findViewById(isCurrentUser ? R.id.avatarR : R.id.avatarL);
            TextView txtName = (TextView)convertView.findViewById(isCurrentUser ? R.id.nameR : R.id.nameL);
            TextView txtMessage = (TextView)convertView.findViewById(isCurrentUser ? R.id.messageR : R.id.messageL);
            // The message text is trimmed, so leading or trailing blank lines do not enlarge the
            // bubble.
            txtMessage.setText(message.getMessage().trim());

            // Avatar loading keeps memory and file caches on, uses no fallback, and fades in on
            // network load.
            aq.id(imgAvatar).image(isCurrentUser?currentUser.getImageUrl() : otherPerson.getImageUrl(),true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
            txtName.setText(isCurrentUser?currentUser.getNameSurname() : otherPerson.getNameSurname());
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }


}
