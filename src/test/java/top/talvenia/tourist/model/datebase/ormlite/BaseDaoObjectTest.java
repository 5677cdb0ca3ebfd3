/*
 * Stores rows for two ORMLite tables through BaseDaoObject in Robolectric's database and reads
 * them back. Four messages are added, two of them with id "1", and the count of 3 shows that the
 * repeated id does not add a row. queryMax("time") returns the message with the latest time. A
 * person is read back by phone with its name and score.
 */
package top.talvenia.tourist.model.datebase.ormlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.model.datebase.tables.PersonalInfo;

/**
 * The ORMLite tables through BaseDaoObject, as UserFragment and SettingsFragment use them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoObjectTest {

    @Test
    public void tablesStoreAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();

        BaseDaoObject messages = new BaseDaoObject(context, MessageCenterInfo.class);
        messages.add(message("1", "2016-05-02 10:00:00"));
        messages.add(message("2", "2016-06-01 08:30:00"));
        messages.add(message("3", "2016-05-30 23:59:59"));
        messages.add(message("1", "2016-05-03 10:00:00"));
        assertEquals(3, messages.queryForAll().size());
        // The times share one fixed-width format, so the greatest value is the latest time: 06-01
        // beats 05-30 and 05-03.
        assertEquals("2016-06-01 08:30:00", ((MessageCenterInfo) messages.queryMax("time")).getTime());

        BaseDaoObject persons = new BaseDaoObject(context, PersonalInfo.class);
        PersonalInfo info = new PersonalInfo();
        info.setPhone("13800000001");
        info.setName("小王");
        info.setScore(4.5f);
        persons.add(info);
        // The phone serves as the lookup key.
        PersonalInfo read = (PersonalInfo) persons.query("13800000001");
        assertEquals("小王", read.getName());
        // A delta of 0 requires the float score to come back exactly.
        assertEquals(4.5f, read.getScore(), 0f);
    }

    private static MessageCenterInfo message(String id, String time) {
        MessageCenterInfo info = new MessageCenterInfo();
        info.setId(id);
        info.setTitle("消息" + id);
        info.setTime(time);
        return info;
    }
}
