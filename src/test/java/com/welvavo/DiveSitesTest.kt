package com.welvavo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import com.welvavo.stubs.server.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiveSitesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
    }

    @After
    fun tearDown() = resetDb()

    @Test
    fun sitesListFiltersSearchesEditsAndDeletes() {
        offMain {
            DiveRepository(ctx).mergeDives("Perdix", listOf(
                DiveLog(id = "a", datetime = "2025-05-01T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", latitude = 27.0, longitude = 33.0),
                DiveLog(id = "b", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", latitude = 27.0, longitude = 33.0),
            ))
            SyncedDiveSiteStorage(ctx).upsert(SyncedDiveSiteKind.RECORDED, null, "Wreck", "Hurghada", 27.0002, 33.0)
            WishlistSiteStorage(ctx).save(WishlistSite(name = "Manta Point", locationLabel = "Bali", latitude = -8.79, longitude = 115.53))
        }
        val vm = DiveSitesViewModel(ctx)
        await { vm.uiState.value.items.size == 3 }
        val byName = vm.uiState.value.items.associateBy { it.name }
        assertEquals(2, byName.getValue("Blue Hole").diveCount)
        assertEquals("b", byName.getValue("Blue Hole").jumpDiveId)
        assertEquals(2, byName.getValue("Wreck").groupCount50m) // the dived site lies ~22 m away
        assertEquals(1, byName.getValue("Manta Point").groupCount50m)

        vm.setFilter(DiveSitesFilter.WISHLIST)
        assertEquals(listOf("Manta Point"), vm.uiState.value.items.map { it.name })
        vm.setFilter(DiveSitesFilter.ALL)
        vm.setSearchQuery("hurgh")
        assertEquals(listOf("Wreck"), vm.uiState.value.items.map { it.name })
        vm.setSearchQuery("")
        vm.setSort(DiveSitesSort.NEAREST)
        assertEquals(listOf("Blue Hole", "Wreck", "Manta Point"), vm.uiState.value.items.map { it.name })
        vm.setSort(DiveSitesSort.AZ)
        assertEquals(listOf("Blue Hole", "Manta Point", "Wreck"), vm.uiState.value.items.map { it.name })

        vm.editSite(byName.getValue("Wreck"), "Wreck II", "Safaga")
        await { vm.uiState.value.items.any { it.name == "Wreck II" && it.locationLabel == "Safaga" } }
        vm.deleteSite(byName.getValue("Manta Point"))
        await { vm.uiState.value.items.none { it.source == DiveSiteSource.WISHLIST } }
        assertEquals(0, offMain { WishlistSiteStorage(ctx).getAll().size })

        vm.addManualWishlist("Canyon", "Dahab", 28.57, 34.54)
        await { vm.uiState.value.items.any { it.name == "Canyon" && it.source == DiveSiteSource.WISHLIST } }
        vm.shareSite(byName.getValue("Blue Hole"))
        await { vm.uiState.value.items.any { it.source == DiveSiteSource.DIVED && it.isShared } }
        assertTrue(offMain { SyncedDiveSiteStorage(ctx).getAll(SyncedDiveSiteKind.RECORDED) }.single { it.name == "Blue Hole" }.pendingShare)
    }

    @Test
    fun addedSiteIsStored() {
        val vm = AddDiveSiteViewModel(ctx)
        vm.submit()
        assertEquals("Pick a location", vm.uiState.value.errorMessage)
        vm.onLocationSuggestionSelected(LocationSuggestion(lat = 28.5, lng = 34.5, displayName = "Dahab, Egypt"))
        vm.onNameChanged("Canyon")
        vm.onKindChanged(SyncedDiveSiteKind.WISHLIST)
        vm.submit()
        await { !vm.uiState.value.submitting && offMain { SyncedDiveSiteStorage(ctx).getAll(SyncedDiveSiteKind.WISHLIST) }.isNotEmpty() }
        val site = offMain { SyncedDiveSiteStorage(ctx).getAll(SyncedDiveSiteKind.WISHLIST) }.single()
        assertEquals(listOf("Canyon", "Dahab, Egypt", 28.5, 34.5), listOf(site.name, site.locationLabel, site.latitude, site.longitude))
    }

    @Test
    fun sitesAddedWithABlankIdDoNotOverwriteEachOther() {
        val sites = offMain {
            val storage = SyncedDiveSiteStorage(ctx)
            storage.upsert(SyncedDiveSiteKind.RECORDED, "", "Wreck", "", 27.0, 33.0)
            storage.upsert(SyncedDiveSiteKind.RECORDED, " ", "Canyon", "", 28.5, 34.5)
            storage.getAll(SyncedDiveSiteKind.RECORDED)
        }
        assertEquals(setOf("Wreck", "Canyon"), sites.map { it.name }.toSet())
        assertTrue(sites.all { it.id.isNotBlank() })
    }

    /** Against the backend stand-in: sync keeps its community sites for the Hub, and a shared dived site joins them. */
    @Test
    fun hubListsSyncedCommunitySitesAndASharedSite() {
        val backend = BackendStandIn()
        try {
            initWorkManager(ctx)
            ThemePreferences.init(ctx)
            SyncPreferences.init(ctx)
            UserSession.init(ctx)
            ApiClient.invalidate()
            SettingsViewModel(ctx).saveSyncBaseUrl(backend.baseUrl)
            val login = LoginViewModel(ctx)
            login.submit("sea@example.com", "Tide-Pool-42", "Sea", true)
            await { login.uiState.value is LoginUiState.VerificationSent }
            backend.verifyEmail("sea@example.com")
            login.submit("sea@example.com", "Tide-Pool-42", "Sea", false)
            await { UserSession.currentUser.value != null }
            SyncWorker.cancel(ctx)

            offMain { DiveRepository(ctx).mergeDives("Perdix", listOf(DiveLog(id = "c", datetime = "2025-05-03T10:00:00", deviceName = "Perdix", diveSite = "Canyon Wall", latitude = 28.57, longitude = 34.54))) }
            val sites = DiveSitesViewModel(ctx)
            await { sites.uiState.value.items.size == 1 }
            sites.shareSite(sites.uiState.value.items.single())
            await { offMain { SyncedDiveSiteStorage(ctx).getAll(SyncedDiveSiteKind.RECORDED) }.any { it.pendingShare } }
            assertTrue(runBlocking { SyncEngine(ctx).sync() } is SyncResult.Success)

            val hub = HubViewModel(ctx)
            await { !hub.uiState.value.loading }
            assertEquals(13, hub.uiState.value.sites.size)
            hub.setSearchQuery(" italy ")
            assertEquals(3, hub.uiState.value.sites.size)
            hub.setSearchQuery("canyon")
            assertEquals(listOf("Canyon Wall"), hub.uiState.value.sites.map { it.name })
        } finally {
            backend.close()
        }
    }
}
