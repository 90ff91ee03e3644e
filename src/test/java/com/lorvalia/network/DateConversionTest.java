/*
 * Checks the Gson built by the network module's createGson against the date forms it reads and
 * writes. Before each test the default time zone is forced to UTC, and it is put back afterwards,
 * so forms without a zone are read as UTC here. The tests cover several string forms and a plain
 * number that all read to one instant, a null result for text no form matches, the written form
 * and its round trip from another zone, and many parallel reads through one shared Gson.
 */
package com.lorvalia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvalia.AppTestCase;
import com.google.gson.Gson;
import com.lorvalia.network.util.GeneralUtil;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date forms the client's Gson reads and writes (DateDeserializer / DateSerializer). */
public class DateConversionTest extends AppTestCase {

    /**
     * The instant every accepted form below must read back as. The numeric form is taken as epoch
     * milliseconds.
     */
    private static final long MAY_1_14_03_07_UTC = 1714572187000L;
    private TimeZone saved;
    private Gson gson;

    @Before
    public void inUtc() {
        saved = TimeZone.getDefault();
        // Set before createGson so the Gson is built under UTC. The round-trip test rebuilds it
        // after changing zones for the same reason.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        gson = GeneralUtil.createGson();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    private Date read(String json) {
        return gson.fromJson(json, Date.class);
    }

    @Test
    public void readsEachAcceptedForm() {
        // Fraction with Z: UTC.
        assertEquals(MAY_1_14_03_07_UTC, read("\"2024-05-01T14:03:07.000000Z\"").getTime());
        // Numeric offset: the exact instant.
        assertEquals(MAY_1_14_03_07_UTC, read("\"2024-05-01T22:03:07+08:00\"").getTime());
        // Fraction without a zone: local time.
        assertEquals(MAY_1_14_03_07_UTC, read("\"2024-05-01T14:03:07.000000\"").getTime());
        // ISO Z.
        assertEquals(MAY_1_14_03_07_UTC, read("\"2024-05-01T14:03:07Z\"").getTime());
        // Epoch milliseconds.
        assertEquals(MAY_1_14_03_07_UTC, read(String.valueOf(MAY_1_14_03_07_UTC)).getTime());
    }

    @Test
    public void unreadableDateGivesNull() {
        assertNull(read("\"next tuesday\""));
    }

    @Test
    public void writesTheFirstPatternAndReadsItBackInAnyZone() {
        // Output must not depend on this zone. The expected text is in UTC with Z even though the
        // default is now eight hours ahead.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
        gson = GeneralUtil.createGson();
        // Adding 45 ms past the whole second shows how milliseconds are written: six fraction
        // digits, with 045 padded to 045000.
        Date date = new Date(MAY_1_14_03_07_UTC + 45);
        String json = gson.toJson(date);
        assertEquals("\"2024-05-01T14:03:07.045000Z\"", json);
        assertEquals(date, read(json));
        // Microseconds from the server: 123456 of them are 123 milliseconds.
        assertEquals(MAY_1_14_03_07_UTC + 123, read("\"2024-05-01T14:03:07.123456Z\"").getTime());
    }

    @Test
    public void readsRightFromSeveralThreadsAtOnce() throws Exception {
        // RequestManager shares one Gson across OkHttp's threads.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<?>> reads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // Each thread gets a different day, 86,400,000 ms apart. A read that picked up another
            // thread's parse state would then give a wrong instant instead of passing by chance.
            long expected = MAY_1_14_03_07_UTC + t * 86_400_000L;
            String json = gson.toJson(new Date(expected));
            reads.add(threads.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Date date = read(json);
                    // A null read is mapped to -1 so that it fails the comparison instead of
                    // throwing a NullPointerException in the worker.
                    assertEquals(expected, date == null ? -1 : date.getTime());
                }
                return null;
            }));
        }
        for (Future<?> read : reads) {
            // get rethrows a worker's AssertionError, wrapped in an ExecutionException, which
            // fails the test.
            read.get();
        }
        threads.shutdown();
    }
}
