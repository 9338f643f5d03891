/*
 * Builds the browse screen in Compose and reads and writes all of its state through the
 * AppController passed to each part. The top bar edits the search query and the tab, and the
 * sidebar sets the selected category. The content grid derives its card list from tab, category,
 * query and catalog together, so any of those edits reshapes the grid on the next recomposition.
 * Each catalog item becomes a CatalogCard, and tapping a card that holds a PlaybackTarget passes
 * that target to controller.openPlayer.
 */
package com.evvonia.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items as gridItems
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab as MaterialTab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.evvonia.desktop.player.PlaybackTarget

/** Main browsing screen: top bar, category sidebar and content grid. */
@Composable
fun BrowseScreen(controller: AppController) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        TopBar(controller)
        Divider(color = MaterialTheme.colorScheme.surfaceVariant)
        Row(modifier = Modifier.fillMaxSize()) {
            CategorySidebar(controller)
            Divider(
                modifier = Modifier.fillMaxHeight().width(1.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            )
            ContentGrid(controller)
        }
    }
}

@Composable
private fun TopBar(controller: AppController) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("BOX SEATS", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(24.dp))
            // Every keystroke is written straight to the controller untrimmed; ContentGrid trims
            // it only when filtering.
            OutlinedTextField(
                value = controller.searchQuery,
                onValueChange = { controller.searchQuery = it },
                modifier = Modifier.width(320.dp),
                placeholder = { Text("Search") },
                singleLine = true,
            )
            // The weighted spacer takes all leftover width, pushing the line summary and the
            // sign-out button to the right edge.
            Spacer(Modifier.weight(1f))
            // The summary text appears only when the controller has a non-null value.
            controller.lineSummary?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.width(12.dp))
            TextButton(onClick = { controller.signOut() }) { Text("Sign out") }
        }
        Spacer(Modifier.height(4.dp))
        // Using the ordinal as the selected index works because Tab.entries lists constants in
        // declaration order, so a tab's ordinal is its position in the row built below.
        TabRow(selectedTabIndex = controller.tab.ordinal, containerColor = Color.Transparent) {
            Tab.entries.forEach { t ->
                MaterialTab(
                    selected = controller.tab == t,
                    onClick = { controller.tab = t; controller.selectedCategoryId = null },
                    text = { Text(t.label) },
                )
            }
        }
    }
}

@Composable
private fun CategorySidebar(controller: AppController) {
    // Both whens pick the catalog section for the current tab. They are exhaustive over Tab, so
    // adding a tab forces a branch in each.
    val categories = when (controller.tab) {
        Tab.LIVE -> controller.catalog.live.categories
        Tab.MOVIES -> controller.catalog.movies.categories
        Tab.SERIES -> controller.catalog.series.categories
    }
    val totalCount = when (controller.tab) {
        Tab.LIVE -> controller.catalog.live.items.size
        Tab.MOVIES -> controller.catalog.movies.items.size
        Tab.SERIES -> controller.catalog.series.items.size
    }
    LazyColumn(
        modifier = Modifier
            .width(260.dp)
            .fillMaxHeight()
            .padding(vertical = 8.dp),
    ) {
        // The All row counts every item in the section, not a sum of category counts, and it is
        // highlighted whenever no category is selected.
        item { CategoryRow("All", totalCount, controller.selectedCategoryId == null) { controller.selectedCategoryId = null } }
        // Keys must be unique within the list, and a duplicate category id makes the LazyColumn
        // throw.
        items(categories, key = { it.id }) { category ->
            CategoryRow(category.name, category.count, controller.selectedCategoryId == category.id) {
                controller.selectedCategoryId = category.id
            }
        }
    }
}

@Composable
private fun CategoryRow(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // Only the selected row gets a background, so at most one row is highlighted because selection
    // is a single id.
    val bg = if (selected) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(bg)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(count.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun ContentGrid(controller: AppController) {
    // Trimming means a query of only spaces counts as empty and shows everything; "  news "
    // filters on "news".
    val query = controller.searchQuery.trim()
    val catId = controller.selectedCategoryId
    val tab = controller.tab
    val catalog = controller.catalog
    // The filtered list is rebuilt only when tab, category, trimmed query or catalog changes, so
    // unrelated recompositions reuse it. Both filters apply in sequence: a null category passes
    // all items, an empty query passes all names, and name matching ignores case.
    val list = remember(tab, catId, query, catalog) {
        when (tab) {
            // A live card's subtitle is its channel number only when that number is positive, so a
            // channel numbered 0 shows no subtitle.
            Tab.LIVE -> catalog.live.items
                .filter { catId == null || it.categoryId == catId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { ch ->
                    CatalogCard("live-${ch.id}", ch.name, if (ch.number > 0) ch.number.toString() else null, ch.logoUrl, true,
                        PlaybackTarget(ch.name, ch.streamUrl, true, ch.categoryName))
                }
            Tab.MOVIES -> catalog.movies.items
                .filter { catId == null || it.categoryId == catId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { m ->
                    CatalogCard("movie-${m.id}", m.name, if (m.rating > 0) "★ %.1f".format(m.rating) else null, m.posterUrl, false,
                        PlaybackTarget(m.name, m.streamUrl, false, m.categoryName))
                }
            Tab.SERIES -> catalog.series.items
                .filter { catId == null || it.categoryId == catId }
                .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
                .map { s ->
                    CatalogCard("series-${s.id}", s.name, if (s.rating > 0) "★ %.1f".format(s.rating) else null, s.posterUrl, false, null)
                }
        }
    }

    // The message tells an empty section apart from a search with no hits, and the early return
    // skips building the grid.
    if (list.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                if (query.isEmpty()) "Nothing here" else "No matches for \"$query\"",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }

    // Adaptive columns fit as many cells as the width allows, each at least the minimum size. With
    // 12dp spacing, a 968dp area holds (968+12)/(220+12) = 4 live columns.
    val cols = if (tab == Tab.LIVE) GridCells.Adaptive(220.dp) else GridCells.Adaptive(160.dp)
    LazyVerticalGrid(
        columns = cols,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Card ids must be unique in the grid because they are the keys. A tap does nothing when
        // the card has no target.
        gridItems(list, key = { it.id }) { card ->
            CatalogCardView(card) { card.target?.let { controller.openPlayer(it) } }
        }
    }
}

@Composable
private fun CatalogCardView(card: CatalogCard, onClick: () -> Unit) {
    // Clicks are turned off for cards without a target, which matches the null check in
    // ContentGrid's handler.
    Surface(
        modifier = Modifier.clickable(enabled = card.target != null, onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (card.wide) 16f / 9f else 2f / 3f)
                    .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                if (card.imageUrl != null) {
                    AsyncImage(
                        model = card.imageUrl,
                        contentDescription = card.title,
                        contentScale = if (card.wide) ContentScale.Fit else ContentScale.Crop,
                        modifier = Modifier.fillMaxSize().padding(if (card.wide) 12.dp else 0.dp),
                    )
                } else {
                    Text(
                        card.title.take(2).uppercase(),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Column(modifier = Modifier.padding(8.dp)) {
                Text(card.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                card.subtitle?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
