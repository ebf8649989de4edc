/*
 * Checks the four Room repositories by writing JSON, parsed with Gson into the same model and
 * reply classes the server replies fill, and reading rows back through LiveData. setUp sends
 * AsyncTask work and Room's disk work to one single-thread executor, and main-thread posts to the
 * Robolectric main looper. settle drains both between steps, so each write has finished before the
 * next read. value turns a LiveData into a plain result, and tearDown closes the database and
 * clears its static instance.
 */
package com.beldatro.room;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.beldatro.model.Brand;
import com.beldatro.model.BrandResp;
import com.beldatro.model.BrandTypeMasterResp;
import com.beldatro.model.City;
import com.beldatro.model.CityResp;
import com.beldatro.model.Model;
import com.beldatro.model.ModelResp;
import com.beldatro.model.Type;
import com.beldatro.room.db.MyDatabase;
import com.beldatro.room.repository.BrandRepository;
import com.beldatro.room.repository.CityRepository;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.room.repository.TypeRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The Room queries behind the repositories, fed with replies shaped like the server's. Each test
 * gets a new database, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoriesTest {

    private final Gson gson = new Gson();
    private Application app;
    // The repositories' AsyncTasks and Room's queries all run here, so the test can wait for them.
    private ExecutorService io;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        io = Executors.newSingleThreadExecutor();
        // AsyncTasks now run on io, so an empty task submitted to io afterwards waits for every
        // one queued before it, because there is one thread.
        ShadowPausedAsyncTask.overrideExecutor(io);
        // Arch components take their threads from this delegate, so Room's LiveData queries go to
        // io and their results are posted to the main looper, both of which settle drains.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                io.execute(runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                // Under Robolectric's paused looper these posts wait until idle() runs them in
                // settle, not at once.
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                // observeForever and removeObserver check this, and the test thread is the main
                // looper's thread under Robolectric.
                return Looper.getMainLooper().isCurrentThread();
            }
        });
    }

    @After
    public void tearDown() {
        // A null delegate puts the library's default executors back, so io is no longer used once
        // it is shut down.
        ArchTaskExecutor.getInstance().setDelegate(null);
        io.shutdown();
        MyDatabase.getDatabase(app).close();
        // Clearing the static INSTANCE field after closing is what lets each test start with a new
        // database.
        ReflectionHelpers.setStaticField(MyDatabase.class, "INSTANCE", null);
    }

    @Test
    public void brandsOfEachKindComeInTheirOrder() throws Exception {
        BrandRepository repository = new BrandRepository(app);
        // Within a kind, brands come by position: new_tractor has Greenacre at 1 and Northfield at
        // 2, and implement has Tillmark at 1 and Seedwell at 2.
        repository.insertAll(gson.fromJson("{\"error\":false,\"message\":[],\"data\":["
                + brand(1, "Northfield", "new_tractor", 2) + "," + brand(2, "Greenacre", "new_tractor", 1) + ","
                + brand(4, "Redsoil", "old_tractor", 1) + "," + brand(7, "Seedwell", "implement", 2) + ","
                + brand(8, "Tillmark", "implement", 1) + "],\"others\":{\"brandLogoPath\":\"/img/brand/\"}}",
                BrandResp.class).getBrand());
        // insertAll runs in the background, so the rows are only there after settle.
        settle();

        assertEquals(asList("Greenacre", "Northfield"), names(value(repository.getNewTractorBrands()), Brand::getName));
        assertEquals(asList("Redsoil"), names(value(repository.getOldTractorBrands()), Brand::getName));
        assertEquals(asList("Tillmark", "Seedwell"), names(value(repository.getImplementBrands()), Brand::getName));

        // The same id again replaces the row.
        repository.insertAll(gson.fromJson("[" + brand(2, "Greenacre 2", "new_tractor", 3) + "]",
                new TypeToken<List<Brand>>() { }.getType()));
        settle();
        // Id 2 comes back with position 3, so it now sorts after Northfield, which has position 2.
        assertEquals(asList("Northfield", "Greenacre 2"), names(value(repository.getNewTractorBrands()), Brand::getName));
    }

    @Test
    public void modelsOfOneBrand() throws Exception {
        ModelRepository repository = new ModelRepository(app);
        repository.insertAll(gson.fromJson("{\"error\":false,\"message\":[],\"data\":{\"brand_id\":1,\"brand_name\":\"Northfield\","
                + "\"data\":[" + model(102, "NF 50", 1) + "," + model(101, "NF 35", 1) + "," + model(201, "GA 42", 2) + "]}}",
                ModelResp.class).getData().getData());
        settle();

        // Brand 1 has models 101 and 102, and model 201 belongs to brand 2, so two rows are
        // expected.
        List<Model> models = value(repository.getModels(1));
        assertEquals(2, models.size());
        assertEquals("NF 35", models.get(0).getName());
        assertEquals(102, models.get(1).getId());

        // Model 102 is written again under brand 2, which moves the row: brand 1 drops to 1 model,
        // brand 2 rises to 2, and the total stays 3.
        repository.insertAll(gson.fromJson("[" + model(102, "GA 50", 2) + "]", new TypeToken<List<Model>>() { }.getType()));
        settle();
        assertEquals(1, value(repository.getModels(1)).size());
        assertEquals(2, value(repository.getModels(2)).size());
        assertEquals(3, value(repository.getModels()).size());
    }

    @Test
    public void citiesByNameAndByText() throws Exception {
        CityRepository repository = new CityRepository(app);
        repository.insertAll(gson.fromJson("{\"error\":false,\"message\":[],\"data\":["
                + "{\"city_id\":1,\"city_name\":\"Pune\",\"state_id\":1},{\"city_id\":2,\"city_name\":\"Nashik\",\"state_id\":1},"
                + "{\"city_id\":4,\"city_name\":\"Ludhiana\",\"state_id\":2}]}", CityResp.class).getCity());
        settle();

        // Cities come sorted by name, not in the order they were inserted.
        assertEquals(asList("Ludhiana", "Nashik", "Pune"), names(value(repository.getCities()), City::getName));
        // The text "sh" sits in the middle of "Nashik", so the match is on any part of the name,
        // not only its start.
        assertEquals(asList("Nashik"), names(value(repository.getCities("sh")), City::getName));
        assertEquals("Pune", value(repository.getCity(1)).getName());

        // The same id with a new name replaces the row, and the list sorts again with Poona last.
        repository.insertAll(asList(new City(1, "Poona")));
        settle();
        assertEquals(asList("Ludhiana", "Nashik", "Poona"), names(value(repository.getCities()), City::getName));
    }

    @Test
    public void typesLinkedToABrand() throws Exception {
        TypeRepository repository = new TypeRepository(app);
        repository.insertAllType(gson.fromJson("[{\"implement_type_id\":1,\"implement_type_name\":\"Rotavator\",\"image\":\"type_1.png\"},"
                + "{\"implement_type_id\":2,\"implement_type_name\":\"Cultivator\",\"image\":\"type_2.png\"},"
                + "{\"implement_type_id\":3,\"implement_type_name\":\"Seed Drill\",\"image\":\"type_3.png\"}]",
                new TypeToken<List<Type>>() { }.getType()));
        // Links: brand 7 has types 1 and 2, and brand 8 has types 3 and 1, so type 1 is shared.
        String links = "{\"error\":false,\"message\":[],\"type\":[{\"brand_id\":7,\"type_id\":1},{\"brand_id\":7,\"type_id\":2},"
                + "{\"brand_id\":8,\"type_id\":3},{\"brand_id\":8,\"type_id\":1}]}";
        repository.insertAllBrandTypeMaster(gson.fromJson(links, BrandTypeMasterResp.class).getTypes());
        settle();

        // Types of a brand come sorted by name, whatever order the links were given in.
        assertEquals(asList("Cultivator", "Rotavator"), names(value(repository.getTypeByBrandId(7)), Type::getName));
        assertEquals(asList("Rotavator", "Seed Drill"), names(value(repository.getTypeByBrandId(8)), Type::getName));
        // A brand with no links yields an empty list, not null.
        assertEquals(0, value(repository.getTypeByBrandId(9)).size());

        // The same links again add no rows.
        repository.insertAllBrandTypeMaster(gson.fromJson(links, BrandTypeMasterResp.class).getTypes());
        settle();
        assertEquals(asList("Cultivator", "Rotavator"), names(value(repository.getTypeByBrandId(7)), Type::getName));
        // Adding links never adds type rows; there are still the three types inserted above.
        assertEquals(3, value(repository.getTypes()).size());
    }

    /** Deleting a row by its id removes it, with no one observing the row. */
    @Test
    public void deleteById() throws Exception {
        BrandRepository brands = new BrandRepository(app);
        brands.insertAll(gson.fromJson("[" + brand(1, "Northfield", "new_tractor", 1) + "," + brand(2, "Greenacre", "new_tractor", 2) + "]",
                new TypeToken<List<Brand>>() { }.getType()));
        ModelRepository models = new ModelRepository(app);
        models.insertAll(gson.fromJson("[" + model(101, "NF 35", 1) + "," + model(102, "NF 50", 1) + "]", new TypeToken<List<Model>>() { }.getType()));
        CityRepository cities = new CityRepository(app);
        cities.insertAll(asList(new City(1, "Pune"), new City(2, "Nashik")));
        TypeRepository types = new TypeRepository(app);
        types.insertAllType(gson.fromJson("[{\"implement_type_id\":1,\"implement_type_name\":\"Rotavator\"},"
                + "{\"implement_type_id\":2,\"implement_type_name\":\"Cultivator\"}]", new TypeToken<List<Type>>() { }.getType()));
        settle();

        // Nothing observes these rows while the deletes run; the following settle waits for them
        // to finish.
        brands.deleteBrand(1);
        models.deleteModel(102);
        cities.deleteCity(2);
        types.deleteType(1);
        settle();
        assertEquals(asList("Greenacre"), names(value(brands.getNewTractorBrands()), Brand::getName));
        assertEquals(asList("NF 35"), names(value(models.getModels()), Model::getName));
        assertEquals(asList("Pune"), names(value(cities.getCities()), City::getName));
        assertEquals(asList("Cultivator"), names(value(types.getTypes()), Type::getName));
    }

    /**
     * The position field is named implement_position for the implement kind and brand_position for
     * the others, so the ordering checks cover both names.
     */
    private static String brand(int id, String name, String kind, int position) {
        return "{\"brand_id\":" + id + ",\"brand_name\":\"" + name + "\",\"brand_image\":\"brand_" + id + ".png\",\"brand_type\":\""
                + kind + "\",\"" + ("implement".equals(kind) ? "implement_position" : "brand_position") + "\":" + position
                + ",\"brand_status\":\"1\"}";
    }

    /**
     * Builds one model in the server's field names, tied to a brand by brand_id.
     */
    private static String model(int id, String name, int brandId) {
        return "{\"tractor_model_id\":" + id + ",\"tractor_model_name\":\"" + name + "\",\"brand_id\":" + brandId + "}";
    }

    /** Runs queued background work and main-looper work until both are done. */
    private void settle() throws Exception {
        // Ten rounds, because one stage can queue work for the other: a query on io posts its
        // result to the main looper, and main-looper work can queue more io work.
        for (int i = 0; i < 10; i++) {
            // Waiting on an empty task means every io task queued before it has run, as io has a
            // single thread.
            io.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T> T value(LiveData<T> data) throws Exception {
        Observer<T> observer = t -> { };
        // LiveData from Room only queries while it has an active observer, so this empty observer
        // starts the query.
        data.observeForever(observer);
        settle();
        data.removeObserver(observer);
        // This is null if the query never posted a value during settle.
        return data.getValue();
    }

    /**
     * Keeps the list's order, so assertEquals also checks the order the repository returned.
     */
    private static <T> List<String> names(List<T> items, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(name.apply(item));
        return names;
    }
}
