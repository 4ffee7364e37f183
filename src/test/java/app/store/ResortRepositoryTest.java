package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.resort.model.Resort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResortRepositoryTest {

    private ResortRepository repository;

    @Before
    public void setUp() throws Exception {
        // the app keeps one repository per process; each test has a fresh app
        Field instance = ResortRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        repository = ResortRepository.getInstance(context);
    }

    @Test
    public void answersLookUpsFromTheBundledCatalogue() {
        assertTrue(repository.isDatabaseAvailable());

        List resorts = repository.getResortsInBounds(43.76, 43.77, -116.105, -116.095);
        assertEquals(1, resorts.size());
        Resort resort = (Resort) resorts.get(0);
        assertEquals("Bogus Basin", resort.name);
        assertEquals("US", resort.label);
        assertEquals(4, resort.points.size());
        assertTrue(resort.contains(43.765, -116.1));

        ResortRepository.CountryEntry country = repository.getCountry("PL");
        assertEquals("Poland", country.name);
        assertEquals(5, repository.getCountries().size());
        assertNull(repository.getResort(999));
    }

    @Test
    public void takesAMissingCountryFromTheNearestResort() {
        Resort wisla = repository.getResort(6);
        assertEquals("Wisla", wisla.name);
        assertEquals("PL", wisla.label);
    }
}
